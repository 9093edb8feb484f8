/*
 * Closes currency balances from a bottom sheet. openCloseCurrencyBottomSheet packs the codes, the
 * origin and the optional times into the arguments. The opening screen must pass its
 * CloseCurrenciesSubscription through attachAsDelegateToParent before Submit; without one, Submit
 * just closes the sheet. On Submit the sheet finds the base currency and asks for the "CODE.BASE"
 * contract of each balance item. Each reply then sends a market DAY cash order sized to that
 * balance, and done reports every result on the UI thread. The sheet dismisses itself as soon as
 * the requests are out, so every callback works only with values captured beforehand.
 */
package zenralio.activity.fxconversion;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import account.Account;

import app.brarovia.FieldTags;

import control.AppConfig;

import currency.CurrencyItem;

import messages.ApiError;

import orders.OrderRequest;
import orders.OrderTypeToken;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.converter.CloseCurrenciesSubscription;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.TwsBottomSheetDialogFragment;

/**
 * The last step of closing currency balances: lists the chosen currencies and, on submit, sends
 * one cash order a currency that sells its whole balance for the account's base currency (with
 * the manual order and cancel times when set). The screen that opened it is told the result.
 */
public class BaseCloseCurrencyBottomSheetFragment extends TwsBottomSheetDialogFragment {
    /**
     * Used both to show the sheet and to detect one that is already shown.
     */
    private static final String TAG = "zenralio.close.currency.sheet";
    private static final String CODES = "codes";
    private static final String ORIGIN = "origin";
    private static final String ORDER_TIME = "orderTime";
    private static final String CANCEL_TIME = "cancelTime";
    /** The manual order time and cancel time of an order (ms since the epoch). */
    public static final FieldTags.TagRegistry GOOD_AFTER_TIME = new FieldTags.TagRegistry(6483, "GOOD_AFTER_TIME");
    public static final FieldTags.TagRegistry GOOD_TILL_TIME = new FieldTags.TagRegistry(6484, "GOOD_TILL_TIME");

    private CloseCurrenciesSubscription m_subscription;

    public static void openCloseCurrencyBottomSheet(Activity activity, FragmentManager fragmentManager, String codes, String origin,
                                                    Long orderTime, Long cancelTime) {
        // Returns silently if there is no activity, if the manager has saved state (show would
        // then throw IllegalStateException) or if a sheet with TAG is already present, so this
        // method never stacks two sheets.
        if (activity == null || fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        final Bundle args = new Bundle();
        args.putString(CODES, codes);
        args.putString(ORIGIN, origin);
        // The times are stored only when given, so the later containsKey checks tell "not set"
        // apart from a value; getLong on a missing key would return 0.
        if (orderTime != null) {
            args.putLong(ORDER_TIME, orderTime);
        }
        if (cancelTime != null) {
            args.putLong(CANCEL_TIME, cancelTime);
        }
        final BaseCloseCurrencyBottomSheetFragment sheet = new BaseCloseCurrencyBottomSheetFragment();
        sheet.setArguments(args);
        sheet.show(fragmentManager, TAG);
    }

    /** The sheet works on the currencies of the screen's subscription. */
    public void attachAsDelegateToParent(BaseSubscription subscription) {
        // Any other subscription type is ignored, and the sheet then keeps its previous
        // subscription, null by default.
        if (subscription instanceof CloseCurrenciesSubscription) {
            m_subscription = (CloseCurrenciesSubscription) subscription;
        }
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; at density 2.0 the padding is 32 px.
        final int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        final TextView codes = new TextView(inflater.getContext());
        // the codes come joined with a trailing comma ("EUR,GBP,"): the sheet names them "EUR, GBP"
        codes.setText(requireArguments().getString(CODES).replaceAll(",$", "").replace(",", ", "));
        root.addView(codes);
        final Button submit = new Button(inflater.getContext());
        submit.setText(R.string.SUBMIT);
        submit.setOnClickListener(v -> {
            // Disabled on the first tap, so one sheet sends only one batch; it is never
            // re-enabled, since the sheet closes.
            submit.setEnabled(false);
            submitOrders();
        });
        root.addView(submit);
        return root;
    }

    private void submitOrders() {
        final List<CurrencyItem> items = m_subscription != null ? m_subscription.getAccounts() : null;
        String base = null;
        if (m_subscription != null) {
            // Elements are cast to CurrencyItem. If several are marked as base, the last one wins.
            for (Object currency : m_subscription.getCurrencies()) {
                if (((CurrencyItem) currency).isBaseCurrency()) {
                    base = ((CurrencyItem) currency).getCode();
                }
            }
        }
        // With no subscription, no items or no base currency, nothing is sent and the sheet just
        // closes.
        if (items == null || items.isEmpty() || base == null) {
            dismissAllowingStateLoss();
            return;
        }
        // Captured now because the replies can arrive after the dismiss at the end of this method;
        // the static callbacks never touch the fragment.
        final Account account = AppConfig.instance().currentAccount();
        final Bundle args = requireArguments();
        final Activity activity = getActivity();
        for (CurrencyItem item : items) {
            // the pair's cash contract (EUR.USD) by its symbol; the order names its contract id, as the converter's does
            AppConfig.instance().requestContractDetails(null, new AppConfig.MessageHandler() {
                @Override
                public void onMessage(ApiError reply) {
                    if (reply.isError()) {
                        done(activity, reply.errorText(), null);
                        return;
                    }
                    // The CONIDEX field of the contract reply becomes the order's contract.
                    submitOrder(account, FieldTags.CONIDEX.getString(reply.getFields()), item, args, activity);
                }

                @Override
                public void onFailure(String reason) {
                    done(activity, reason, null);
                }
            }, item.getCode() + "." + base);
        }
        // Closes without waiting; the outcomes arrive later through done.
        dismissAllowingStateLoss();
    }

    private static void submitOrder(Account account, String pairConidEx, CurrencyItem item, Bundle args, Activity activity) {
            // The quantity is the absolute balance and the side follows its sign. "-1250.5" buys
            // 1250.5, "300" sells 300, and an unparsable balance gives 0 and a buy of 0.
            final OrderRequest order = OrderRequest.create(account != null ? account.getAccountId() : null, pairConidEx,
                    Math.abs(balance(item)), "CASH", null, "IDEALPRO", OrderTypeToken.MARKET, balance(item) > 0 ? 'S' : 'B',
                    Double.MAX_VALUE, Double.MAX_VALUE, null, null, "DAY", false, null, null, false, true);
            order.setOrigin(args.getString(ORIGIN));
            // The times are added only if they were given when the sheet was opened.
            if (args.containsKey(ORDER_TIME)) {
                order.put(GOOD_AFTER_TIME, args.getLong(ORDER_TIME));
            }
            if (args.containsKey(CANCEL_TIME)) {
                order.put(GOOD_TILL_TIME, args.getLong(CANCEL_TIME));
            }
            AppConfig.instance().submitOrder(order, new AppConfig.MessageHandler() {
                @Override
                public void onMessage(ApiError reply) {
                    // On success the reply's request id is passed on; on error only its text is
                    // shown.
                    done(activity, reply.isError() ? reply.errorText() : null, reply.getRequestId());
                }

                @Override
                public void onFailure(String reason) {
                    done(activity, reason, null);
                }
            });
    }

    private static double balance(CurrencyItem item) {
        try {
            // A null balance throws NullPointerException and a malformed one
            // NumberFormatException; both are RuntimeExceptions and give 0.
            return Double.parseDouble(item.getBalance());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Runs on the UI thread whatever thread delivers the reply. Without an activity nothing is
     * reported.
     */
    private static void done(Activity activity, String error, String result) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // An error always shows a toast. Success is passed on only to a BaseActivity that is
            // not finishing; otherwise it is dropped.
            if (error != null) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            } else if (activity instanceof BaseActivity && !activity.isFinishing()) {
                ((BaseActivity) activity).notifyOrderSubmit(result);
            }
        });
    }
}
