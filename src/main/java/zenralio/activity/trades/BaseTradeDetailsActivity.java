/*
 * Base activity for a single trade's details screen; subclasses supply the layout, create the
 * subscription and render the UI. onCreateGuarded reads the execution id, trade time and
 * liquidation flag from the launching intent, then reuses the located subscription or builds a new
 * one. It must run before the liquidation dialog methods, which use that subscription. Trade data
 * enters through the two onTradeDetails overloads, which drop null trades and calls made while the
 * activity is paused or destroyed before passing data to the abstract UI hooks. A liquidation
 * explanation starts in onLqtClicked, opens dialog 178, and the CQE success and failure callbacks
 * later fill in its result.
 */
package zenralio.activity.trades;

import android.app.Dialog;
import android.os.Bundle;

import zenralio.activity.base.BaseActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.ui.table.RowAdapter;

import clarification.ClarificationCache;

import control.Record;

import app.remote.CqeManager;
import app.remote.CqeResponse;

import crypto.ContractClarificationOrigin;

import dialogs.ExplanationDialogs;

import java.util.List;

import orders.OrderStatusRecord;

import app.resources.AndroidResources;

import rows.ContractClarificationRow;
import rows.RowItem;

import app.bridge.SubscriptionManager;

import strings.StringUtils;

import trade.TradeInfo;

import ws.services.AggTradeDataService;

public abstract class BaseTradeDetailsActivity<T extends TradeDetailsProcessor> extends BaseActivity {
    private T m_tradeSubscription;
    private ExplanationDialogs m_cqeDialog;
    private boolean m_liquidationTrade;

    /**
     * Appends a clarification row to items only when conid is non-empty and the cache allows a
     * POSITION-origin request. The row's remove callback takes the row out of the adapter's own
     * list only when it was dismissed, but refreshes the adapter in every case.
     */
    public void addContractClarificationRow(final String conid, final RowAdapter adapter, List<RowItem> items) {
        if (StringUtils.isNotEmpty(conid)) {
            if (ClarificationCache.getInstance().canRequest(conid, ContractClarificationOrigin.POSITION)) {
                ContractClarificationRow row = new ContractClarificationRow(conid);
                row.setRemoveCallback(dismissed -> {
                    if (dismissed)
                        adapter.getItems().remove(row);

                    adapter.notifyDataSetChanged();
                });

                items.add(row);
            }
        }
    }

    @Override
    public T getSubscription() {
        return m_tradeSubscription;
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        return SubscriptionManager.tradeDetailsKey;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    public abstract T createSubscription(String execId, String tradeTime);

    public abstract int contentViewId();
    public abstract void updateFromRecord(Record rec);
    public void onTradeDetails(TradeInfo trade) {
        if (null != trade && !isPausedOrDestroyed()) {
            onTradeDetailsUi(trade, m_liquidationTrade);
        }
    }

    public void onTradeDetails(final AggTradeDataService.AggTrade trade, final AggTradeDataService.AggTradeDetails extra) {
        if (null != trade && !isPausedOrDestroyed()) {
            onTradeDetailsUi(trade, extra);
        }
    }

    public abstract void onTradeDetailsUi(final TradeInfo trade, final boolean isLiquidationTrade);
    public abstract void onTradeDetailsUi(final AggTradeDataService.AggTrade trade, final AggTradeDataService.AggTradeDetails extra);
    public abstract void onOrderStatusUpdate(OrderStatusRecord orderStatus, boolean reflectCorp);
    /**
     * Both CQE callbacks do nothing until dialog 178 has been built and stored in m_cqeDialog.
     */
    public void onCqeSucceeded(CqeResponse result) {
        if (null != m_cqeDialog) {
            m_cqeDialog.showCqeSuccess(result);
        }
    }

    public void onCqeFailed() {
        if (null != m_cqeDialog) {
            m_cqeDialog.showCqeFailure();
        }
    }

    /**
     * The dialog is shown before the explanation is requested, so it can already display the
     * default text and receive the result. If the liquidation explanation service is unavailable,
     * the dialog is switched straight to its failure state.
     */
    public void onLqtClicked() {
        showDialog(178);
        if (CqeManager.getSharedInstance().isServiceAvailable("explain_liquidation_trades")) {
            m_tradeSubscription.explainLiquidation(this);
        } else if (null != m_cqeDialog) {
            m_cqeDialog.showCqeFailure();
        }
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            // liquidation trade explanation
            case 178:
                // The callback passed here removes dialog 178, so a later showDialog builds it
                // again with the subscription's current CQE result.
                m_cqeDialog = ExplanationDialogs.create(this,
                        AndroidResources.getString(R.string.LIQUIDATION_TRADE_DEFAULT_EXPLANATION),
                        m_tradeSubscription.getCqeResult(), () -> removeDialog(id));
                m_cqeDialog.setTitle(R.string.TRADE_LIQUIDATION_MESSAGE);
                return m_cqeDialog;
        }

        return super.onCreateDialog(id, args);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        @SuppressWarnings("unchecked")
        T activitySubscription = (T)locateSubscription();
        // When these extras are missing from the intent, the liquidation flag defaults to false
        // and the execution id and trade time default to null.
        m_liquidationTrade = getIntent().getBooleanExtra("zenralio.trade.liquidation", false);
        String execId = getIntent().getStringExtra("zenralio.trade.execId");
        String tradeTime = getIntent().getStringExtra("zenralio.trade.time");
        m_tradeSubscription = null == activitySubscription
                ? createSubscription(execId, tradeTime)
                : activitySubscription;
        setContentView(contentViewId());
        TwsToolbar toolbar = getTwsToolbar();
        if (null != toolbar) {
            toolbar.getNavigationView().setOnClickListener(item -> finish());
        }
    }
}
