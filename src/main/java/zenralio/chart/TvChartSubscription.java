/*
 * Keeps the full-screen chart state in a subscription that can outlive one activity instance; it
 * registers with SubscriptionManager when built and again on start. createSubscriptionForKey
 * builds the ChartActivity state. It reuses the live orders table and extras from a
 * contract-details chart subscription found by contract index, plus its ChartUtils in native mode.
 * Attach, detach, start and stop are passed on to a ChartRecordHelper around the base handling.
 * TvOffConfirmation asks before leaving TradingView mode and reports the answer to the attached
 * activity.
 */
package zenralio.chart;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import zenralio.activity.contractdetails2.ContractDetailsSubscription2;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.contractdetails4.section.chart.ChartSectionSubscription;
import zenralio.activity.contractdetails4.section.chart.ContractDetails4ChartSectionFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.activity.base.SubscribableActivityState;
import zenralio.shared.activity.base.SubscriptionAwareController;
import zenralio.shared.chart.ChartRecordHelper;
import zenralio.shared.chart.ChartUtils;
import zenralio.shared.chart.ChartView;
import zenralio.shared.chart.IChartSubscription;
import zenralio.shared.ui.table.FyiListAdapter;
import zenralio.shared.ui.table.TableModel;

import control.Record;

import q7.ExitStrategyController;

import liveorders.LiveOrdersTable;

import app.resources.AndroidResources;

import app.bridge.SubscriptionManager;

import utils.Logger;

public class TvChartSubscription extends SubscriptionAwareController implements IChartSubscription
{
    /**
     * Read from the key at construction and fixed after; it picks the ChartView mode in
     * createSubscription.
     */
    final public boolean tradingView;
    /**
     * Assigned by createSubscriptionForKey; detachChartActivity reads it without a null check.
     */
    public ChartActivity	chartLogic;
    public final TvOffConfirmation tvOffConfirmation = new TvOffConfirmation();
    /**
     * Wraps the record; start, stop, attach, detach and updateChartState all pass through it.
     */
    final public ChartRecordHelper chartHelper;


    public TvChartSubscription( Record rec, SubscriptionKey subKey )
    {
        super(subKey);
        tradingView = SubscriptionKey.isTradingView( subKey );
        chartHelper = new ChartRecordHelper(this, rec);
        SubscriptionManager.register(this);
    }

    @Override
    public ChartActivity getChartLogic()
    {
        return chartLogic;
    }


    /**
     * Casts, so attaching any activity other than FullScreenChartActivity throws
     * ClassCastException.
     */
    @Override
    public void onAttachActivity(Activity activity)
    {
        attachChartActivity((FullScreenChartActivity)activity);
    }

    @Override
    public void updateChartState(ExitStrategyController cd)
    {
		chartHelper.update(cd);
    }

    @Override
    public void onDetachActivity(Activity activity)
    {
        detachChartActivity((FullScreenChartActivity)activity);
    }

    @Override
    public void onStartSubscription()
    {
        // Registers again before the base start, and the helper starts only after it; stopping
        // runs in reverse, helper first.
        SubscriptionManager.register( this );
        super.onStartSubscription();
        chartHelper.start();
    }
    @Override
    public void onStopSubscription()
    {
        chartHelper.stop();
        super.onStopSubscription();
    }

    @Override
    public SubscribableActivityState createSubscription()
    {
        return new ChartActivity( this, true, tradingView ? ChartView.Mode.tradingView : ChartView.Mode.chartTrader);
    }

    @Override
    public SubscribableActivityState createSubscriptionForKey(BaseSubscription.SubscriptionKey key)
    {
        // Index -1 means no source: a fresh ChartUtils is built. Otherwise the contract-details
        // subscription for that index is tried first, then the chart section fragment's
        // subscription. In TradingView mode ChartUtils is never reused, so a fresh one in
        // tradingView mode is made, while live orders and extras are still copied.
        SubscriptionKey sk = (SubscriptionKey) key;
        ChartUtils chartData = null;
        LiveOrdersTable liveOrders = null;
        Bundle extra = null;
        int index = SubscriptionKey.getIndex(sk);
        if( index != -1 )
        {
            ChartActivity ca = ContractDetailsSubscription2.findSubscription(index);
            if( ca == null )
            {
                BaseSubscription.SubscriptionKey cdk = new BaseSubscription.SubscriptionKey(
                    ContractDetailsActivity4.class.getName(), index );
                // The section key's name is the fragment class name, "_" and the symbol, under a
                // parent key naming ContractDetailsActivity4 with the same index.
                String name = ContractDetails4ChartSectionFragment.class.getName() + "_" + SubscriptionKey.getSymbol(sk);
                BaseSubscription.SubscriptionKey k = new BaseSubscription.SubscriptionKey(name, cdk, index );
                ChartSectionSubscription css = (ChartSectionSubscription)SubscriptionManager.getSubscription( k );
                if( css != null)
                    ca = css.getChartSubscription();
            }
            if( ca != null )
            {
                if( !SubscriptionKey.isTradingView( sk ) )
                    chartData = ca.getChartUtils();
                liveOrders = ca.getLiveOrdersTable();
                extra = ca.getExtras();
            }
        }
        if( chartData == null )
        {
            ChartView.Mode mode;
            if( SubscriptionKey.isTradingView( sk ) )
                mode = ChartView.Mode.tradingView;
            else
                mode = ChartView.Mode.chartTrader;
            chartData = new ChartUtils(mode, true);
        }
        chartLogic = new ChartActivity( this, true, chartData );
        if( liveOrders != null )
            chartLogic.setLiveOrdersTable( liveOrders );
        if( extra != null )
            chartLogic.setExtras( extra );
        return chartLogic;
    }

    public void attachChartActivity( FullScreenChartActivity activity )
    {
        // The helper is attached before the base attach, and detachChartActivity detaches it after
        // the base detach.
        chartHelper.attach(activity);
		super.onAttachActivity(activity);
	}

    public void detachChartActivity(FullScreenChartActivity activity)
    {
        super.onDetachActivity( activity );

        chartHelper.detach(activity);

        TableModel liveTable = chartLogic.getLiveOrdersTable();
        // The live orders table is handed a new FyiListAdapter built with null and -1, replacing
        // its old adapter.
        if( liveTable != null )
            liveTable.setAdapter(new FyiListAdapter(activity(), null, -1));
    }

    public void showTvOffConfirm()
    {
        tvOffConfirmation.showTvOffMessage();
    }

	@Override
	public SubscriptionAwareController asBaseSubscription()
	{
	    return this;
	}

    @NonNull
    @Override
    public ExitStrategyController getChartData()
    {
        return chartHelper.getChartData();
    }

    /**
     * Adds the contract index, quote symbol and chart mode to a base subscription key;
     * getSubscription fills them from the launch intent.
     */
    public static final class SubscriptionKey extends BaseSubscription.SubscriptionKey
    {
        final public int index;
        final public String symbol;
        final public boolean tradingView;

        public SubscriptionKey(BaseSubscription.SubscriptionKey baseKey, int index, boolean tv, String quoteSymbol)
        {
            super(baseKey);
            this.index = index;
            tradingView = tv;
            symbol = quoteSymbol;
        }

        public static String getSymbol(SubscriptionKey subKey)
        {
            return subKey.symbol;
        }

        static public int getIndex(SubscriptionKey subKey)
        {
            return subKey.index;
        }
        static public boolean isTradingView( SubscriptionKey subKey ) { return subKey.tradingView; }
    }

    /**
     * Both cancelling and discarding call onTvOffCancelled, which turns the switch back on; only
     * confirming leaves TradingView mode. With no activity attached, every outcome is only logged.
     */
    public final class TvOffConfirmation extends ActivityBaseHolder.ConfirmationHolder
    {
        public TvOffConfirmation()
        {
            super(R.string.I_AM_SURE, R.string.GO_BACK, Integer.MAX_VALUE);
        }

        public void showTvOffMessage()
        {
            showMessage(AndroidResources.getString(R.string.TV_CHART_OFF_CONFIRM));
        }

        @Override
        public void onConfirmed()
        {
            Logger.info( "ConfirmTvOff confirmed");
            FullScreenChartActivity activity = (FullScreenChartActivity)TvChartSubscription.this.activity();
            if( activity != null )
                activity.onTvOffConfirmed();
        }

        @Override
        public void onCancelled()
        {
            Logger.info( "ConfirmTvOff cancelled");
            FullScreenChartActivity activity = (FullScreenChartActivity)TvChartSubscription.this.activity();
            if( activity != null )
                activity.onTvOffCancelled();
        }

        @Override
        public void onDiscarded()
        {
            Logger.info( "ConfirmTvOff discarded");
            FullScreenChartActivity activity = (FullScreenChartActivity)TvChartSubscription.this.activity();
            if( activity != null )
                activity.onTvOffCancelled();
        }

    }
}
