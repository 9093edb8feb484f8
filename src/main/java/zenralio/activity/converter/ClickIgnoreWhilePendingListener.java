package zenralio.activity.converter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import account.Account;

import bb.ChartData;
import app.brarovia.FieldTags;
import bb.Currency;
import bb.OrderMessageDialog;

import control.AppConfig;

import currency.CurrencyItem;
import currency.CurrencyPair;

import ic.OrderPreviewRequest;

import messages.ApiError;

import orders.OrderRequest;
import orders.OrderTypeToken;

import strings.StringUtils;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.util.BaseUIUtil;

/**
 * Base of the currency converter's subscription: the currencies of the account (the "from" and
 * "to" lists), the selected pair and its amounts, the preview of the conversion order (what-if)
 * and its transmission. The pair is converted as a cash-quantity order on the pair's symbol.
 */
public abstract class ClickIgnoreWhilePendingListener extends BaseSubscription {

    /** Told when the "from" or "to" list has changed. */
    public interface ItemsListener {
        void onItemsChanged();
    }

    /** Told the amounts of the last calculation (from, to). */
    public interface DataListener {
        void onAmountsChanged(Double fromAmount, Double toAmount);
    }

    public final List<Currency> fromItems = new ArrayList<>();
    public final List<Currency> toItems = new ArrayList<>();
    public ItemsListener fromListener;
    public ItemsListener toListener;
    public DataListener dataListener;
    /** The preview of the current conversion; null until one came. */
    public OrderPreviewRequest.ImpactData orderPreview;
    /** The chart's pair; null without a selected pair. */
    public ChartData selectedCurrencyPair;

    private CurrencyPair m_pair;
    private Double m_fromAmount;
    private Double m_toAmount;
    private double m_orderAmount;
    private String m_pairConidEx;
    private String m_submitError;
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    public ClickIgnoreWhilePendingListener(SubscriptionKey key) {
        super(key, true);
    }

    /** The amount changed on one side: the other side is calculated. */
    public abstract void updateAmount(boolean fromChanged);

    public abstract void showImpactData(OrderPreviewRequest.ImpactData data);

    public abstract void showImpactError(String message);

    public void resetSlider() {
    }

    public void refreshSlider() {
    }

    @Override
    public void onStart() {
        super.onStart();
        OrderMessageDialog.INSTANCE.register(new OrderMessageDialog.OrderMessageCallback() {
            @Override
            public void onError(String errorMessage) {
                utils.Logger.warning("converter: currencies failed: " + errorMessage);
            }

            @Override
            public void onResult(Object data) {
                setCurrencies(((Map<String, CurrencyItem>) data).values());
            }
        });
    }

    @Override
    public void onStop() {
        OrderMessageDialog.INSTANCE.unregister();
        super.onStop();
    }

    /**
     * Both lists get every currency of the account: "from" offers the other currencies first, "to"
     * the base currency first, so the first pick converts a foreign balance into the base currency.
     */
    public void setCurrencies(Iterable<CurrencyItem> items) {
        final List<Currency> currencies = new ArrayList<>();
        final List<Currency> baseFirst = new ArrayList<>();
        for (CurrencyItem item : items) {
            final Currency currency = new Currency(item.getCode(), item.getRateToBase());
            currencies.add(item.isBaseCurrency() ? currencies.size() : 0, currency);
            baseFirst.add(item.isBaseCurrency() ? 0 : baseFirst.size(), currency);
        }
        post(() -> {
            fromItems.clear();
            fromItems.addAll(currencies);
            toItems.clear();
            toItems.addAll(baseFirst);
            notifyChanged();
        });
    }

    public CurrencyPair pair() {
        return m_pair;
    }

    /** A new pair: its chart data is set and the preview of the old pair is dropped. */
    public void setPair(CurrencyPair pair) {
        m_pair = pair;
        selectedCurrencyPair = pair != null ? new ChartData(pair) : null;
        clearImpactData();
    }

    public void calculateFrom(Double fromAmount) {
        m_fromAmount = fromAmount;
        m_toAmount = m_pair != null && fromAmount != null ? fromAmount * m_pair.rate() : null;
        notifyUpdated();
    }

    public void calculateTo(Double toAmount) {
        final double rate = m_pair != null ? m_pair.rate() : 0;
        m_toAmount = toAmount;
        m_fromAmount = rate != 0 && toAmount != null ? toAmount / rate : null;
        notifyUpdated();
    }

    /** The lists are told again that they changed. */
    public void notifyChanged() {
        if (fromListener != null) {
            fromListener.onItemsChanged();
        }
        if (toListener != null) {
            toListener.onItemsChanged();
        }
    }

    /** The data listener gets the last calculated amounts. */
    public void notifyUpdated() {
        final DataListener listener = dataListener;
        if (listener != null) {
            listener.onAmountsChanged(m_fromAmount, m_toAmount);
        }
    }

    public void clearImpactData() {
        orderPreview = null;
    }

    public void handleEvent(ActivityBaseHolder.DialogState item) {
    }

    public Object getHost() {
        return host();
    }

    public void post(Runnable runnable) {
        m_handler.post(runnable);
    }

    @Override
    public void onFragmentDetached(BaseActivityCallbacks callbacks) {
        clearListeners(callbacks);
        super.onFragmentDetached(callbacks);
    }

    public void clearListeners(BaseActivityCallbacks callbacks) {
    }

    /** Asks the server what converting the amount of "from" into "to" does (what-if order on the pair's cash contract). */
    public void requestPreview(double fromAmount) {
        m_orderAmount = fromAmount;
        clearImpactData();
        final CurrencyPair pair = m_pair;
        // the pair's cash contract (EUR.USD) by its symbol; the order names its contract id
        AppConfig.instance().requestContractDetails(null, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                final String conidEx = FieldTags.CONIDEX.getString(reply.getFields());
                m_pairConidEx = conidEx != null ? conidEx : pair.symbol();
                submitPreview(pair);
            }

            @Override
            public void onFailure(String reason) {
                post(() -> previewFailed(reason));
            }
        }, m_pair.symbol());
    }

    private void submitPreview(CurrencyPair pair) {
        final OrderPreviewRequest preview = new OrderPreviewRequest();
        order(true).fillPreviewRequest(preview);
        AppConfig.instance().requestOrderPreview(preview, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                post(() -> {
                    if (pair != m_pair) {
                        return;
                    }
                    if (reply.isError()) {
                        previewFailed(reply.errorText());
                    } else {
                        final OrderPreviewRequest.ImpactData data = new OrderPreviewRequest.ImpactData(reply.getFields());
                        orderPreview = data;
                        showImpactData(data);
                    }
                });
            }

            @Override
            public void onFailure(String reason) {
                post(() -> previewFailed(reason));
            }
        });
    }

    /** Transmits the previewed conversion. */
    public void sendOrders() {
        if (orderPreview == null || m_pair == null) {
            return;
        }
        AppConfig.instance().submitOrder(order(false), new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                if (reply.isError()) {
                    submitFailed(reply.errorText());
                } else {
                    post(() -> {
                        final Activity activity = activity();
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).notifyOrderSubmit(reply.getRequestId());
                        }
                    });
                }
            }

            @Override
            public void onFailure(String reason) {
                submitFailed(reason);
            }
        });
    }

    private void previewFailed(String message) {
        showImpactError(message);
        resetSlider();
    }

    private void submitFailed(String message) {
        m_submitError = message;
        post(() -> {
            resetSlider();
            final Activity activity = activity();
            if (activity != null && !activity.isFinishing()) {
                activity.showDialog(13);
            }
        });
    }

    private OrderRequest order(boolean whatIf) {
        final Account account = AppConfig.instance().currentAccount();
        return OrderRequest.create(account != null ? account.getAccountId() : null, m_pairConidEx, m_orderAmount, "CASH", null,
                "IDEALPRO", OrderTypeToken.MARKET, 'S', Double.MAX_VALUE, Double.MAX_VALUE, null, null, "DAY", false, null, null,
                whatIf, true);
    }

    public Dialog createSubmitErrorDialog() {
        return BaseUIUtil.createMessageDialog(activity(), StringUtils.notNull(m_submitError), null);
    }

    public Dialog createOrderConfirmDialog() {
        return BaseUIUtil.createDialogRes(activity(), R.string.TRANSMIT_ORDER_CONFIRM, this::sendOrders, this::resetSlider);
    }
}
