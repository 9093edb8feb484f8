/*
 * Shows one contract's chart full screen, drawn either by a TradingView web fragment or by the
 * native chart view; isTradingViewMode decides which when the ChartLogic builds its chart.
 * preOnCreateGuarded reads the contract data from the launch intent, then onCreateGuarded builds
 * the ChartLogic and the mode switch. getSubscription lazily finds or creates a
 * TvChartSubscription, keyed by the full-screen key, contract index, mode and quote id, which
 * holds the chart state. Turning the switch on stores the mode and restarts the activity. Turning
 * it off first asks for confirmation through the subscription, which calls back onTvOffConfirmed
 * or onTvOffCancelled.
 */
package zenralio.chart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.contractdetails.CalendarUrlHelper;
import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.activity.contractdetails.ContractDetailsListener;
import zenralio.activity.melneno.restapiwebapp.tradingview.TradingViewChartWebAppFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.RoRwSwitchLogic2;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.chart.ChartHost;
import zenralio.shared.chart.ChartLogic;
import zenralio.shared.chart.ChartLogicBase;
import zenralio.shared.chart.ChartPaintCallback;
import zenralio.shared.chart.ChartUtils;
import zenralio.shared.chart.ChartViewHolder;
import zenralio.shared.chart.IChartSubscription;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.ui.tooltip.TextTooltip;
import zenralio.shared.ui.tooltip.TooltipType;
import zenralio.shared.util.AppContextUtil;
import zenralio.shared.util.BaseUIUtil;

import chartweb.TvChartCallback;

import app.contracts.select.ContractSelectedParcelable;

import control.AppConfig;
import control.FeatureFlags;
import control.MktDataAvailability;
import control.PositionEventType;
import control.Record;

import zenralio.activity.base.BaseActivity.FeedbackLogic;

import java.util.Collections;
import java.util.List;

import orders.OrderEntry;

import app.resources.AndroidResources;

import app.bridge.SubscriptionManager;

import telemetry.TradingViewTelemetryHolder;

import utils.FeaturesHelper;
import utils.Logger;

public class FullScreenChartActivity extends BaseActivity implements ChartHost, TvChartCallback
{

    /**
     * Boolean extra key: openOrderEditActivity puts it in the bundle for a new order, and
     * handleRoRwUpgrade finishes the activity when a result intent carries it as true.
     */
    private static final String FINISH_ACTIVITY = "finish_activity";

    /**
     * Set only in onAttachFragment; while non-null it supplies the paint callback, makes
     * subscribeInBind return false and gets onFinishing when a finishing activity pauses.
     */
    private TradingViewChartWebAppFragment m_tradingViewChartFragment;
    private ChartLogic m_logic;

    /**
     * Built from the launch intent in preOnCreateGuarded; stays null when allowedToCreate refuses,
     * and onAttachFragment then skips wiring the fragment.
     */
    private ContractDetailsData m_cdData;
    /**
     * Filled lazily by getSubscription, either with a subscription already registered for the same
     * key or with a new one.
     */
    private TvChartSubscription m_subscription;

    /**
     * These static helpers take the activity explicitly; the anonymous ChartLogic in
     * onCreateGuarded calls them with FullScreenChartActivity.this.
     */
    public static ContractDetailsData getContractDetailsData(FullScreenChartActivity activity)
    {
        return activity.m_cdData;
    }

    public static void sendTelemetryIfNeeded(FullScreenChartActivity activity, boolean isTradingView)
    {
        activity.sendTradingViewTelemetryIfNeeded(isTradingView);
    }

    /**
     * Saves the mode, then starts a fresh copy of this activity from the same intent and finishes
     * this one, so chart, switch and subscription are rebuilt rather than changed in place.
     */
    private void changeTvChart(boolean enable)
    {
        PersistentSettings.instance.setTvChartEnabled(enable);
        startActivity(getIntent());
        finish();
    }

    /**
     * The target class is resolved through a package context for BaseUIUtil.appPackage, hence the
     * NameNotFoundException. The price-select extra is added only when asked for and is read back
     * in getSubscription. The transparent flag is added unless market data is indicative only.
     */
    public static Intent createIntent(Activity caller, boolean priceSelect, ContractDetailsListener parent, ContractDetailsData cdData) throws PackageManager.NameNotFoundException
    {
        Intent res = new Intent(caller.createPackageContext(BaseUIUtil.appPackage, 0), FullScreenChartActivity.class);
        if( priceSelect )
        {
            res.putExtra( "zenralio.chart.price_select", true );
        }
        CalendarUrlHelper.putExtras(res, parent, cdData.getSelectedContract());
        if(!MktDataAvailability.isIndicativeOnly(cdData.getRecord().mktDataAvailability()))
        {
            res.putExtra( "zenralio.activity.transparent", true );
        }
        return res;
    }

    /**
     * Guarded by the shared flag in TradingViewTelemetryHolder, so once one event is sent, later
     * chart creations send nothing while the flag stays set.
     */
    private void sendTradingViewTelemetryIfNeeded(boolean isTradingView)
    {
        if( TradingViewTelemetryHolder.isSent() == false )
        {
            AppConfig.instance().telemetry().send(TradingViewTelemetryHolder.createEvent(isTradingView, "quote.details.screen"));
            TradingViewTelemetryHolder.setSent();
        }
    }

    /**
     * With the feature flag off, the switch is gone and no listener or tooltip is set up. Checking
     * it restarts the activity only if the stored setting is off. Unchecking changes nothing yet;
     * it opens the confirmation held by the subscription.
     */
    private void setupTvSwitchButton()
    {
        SwitchCompat tvSwitch = findViewById(R.id.tv_mode);
        boolean visible = FeatureFlags.tvChartSwitchEnabled();
        BaseUIUtil.setVisibleOrGone(tvSwitch, visible);
        if( !visible )
            return;
        tvSwitch.setChecked(PersistentSettings.instance.isTvChartEnabled());
        tvSwitch.setOnCheckedChangeListener((__, state) ->
            {
                if( state )
                {
                    if( !PersistentSettings.instance.isTvChartEnabled() )
                        changeTvChart( true );
                }
                else
                    getSubscription().showTvOffConfirm();
            });

        // The tooltip appears 1000 ms after setup and is skipped if the activity was destroyed in
        // between; dismissing it clears the setting so it is not offered again.
        if( PersistentSettings.instance.showNewChartTooltip() )
            contentView().postDelayed(()->{
                if( isDestroyed() )
                    return;
                var tp = new TextTooltip(this, AndroidResources.getString(R.string.NEW_CHART_MODE), AndroidResources.getString(R.string.TRY_OUR_NEW_CHARTS),
                        Gravity.TOP|Gravity.END, TextTooltip.HighlightMode.RECTANGULAR, TooltipType.DUMMY, true);
                tp.setOnDismiss(() -> PersistentSettings.instance.setShowNewChartTooltip(false));
                showTooltip(tp, tvSwitch);
            }, 1000L);
    }


    @Override
    public void preOnCreateGuarded(Bundle savedInstanceState)
    {
        // Returning early leaves m_cdData null; later code checks for that.
        if( !allowedToCreate(true) )
            return;

        m_cdData = new ContractDetailsData(getIntent());
    }

    @Override
    public boolean supportsTooltips()
    {
        return true;
    }

    @Override
    public void onCreateGuarded(Bundle bundle)
    {
        setFullscreen();
        setContentView(R.layout.full_screen_chart);
        // In TradingView mode the fragment is placed in the container's parent and the native
        // chart view is hidden. Null is returned in place of a view holder, and the feedback
        // icon's visibility follows allowFeedback. Otherwise the base class builds the native
        // chart.
        m_logic = new ChartLogic() {
            @Override
            public ChartViewHolder createChart(ViewGroup containerView)
            {
                boolean isTradingView = isTradingViewMode();
                sendTelemetryIfNeeded(FullScreenChartActivity.this, isTradingView);
                if( isTradingView )
                {
                    TradingViewChartWebAppFragment.initFragment(getSupportFragmentManager(), getContractDetailsData(FullScreenChartActivity.this),  (ViewGroup)containerView.getParent());
                    var v = containerView.findViewById(R.id.full_screen_chart);
                    if( v != null )
                        v.setVisibility(View.GONE);
                    // requireViewById throws if the layout lacks the feedback icon.
                    requireViewById(R.id.impact_feedback_icon).setVisibility(allowFeedback()?View.VISIBLE:View.GONE);
                    return null;
                }
                return super.createChart(containerView);
            }
        };
        m_logic.init(this, getWindow().getDecorView());
        // Runs after setContentView because it looks up the switch and content view in the
        // inflated layout.
        setupTvSwitchButton();
    }

    @Override
    public TvChartSubscription getSubscription()
    {
        // The parcelable contract extra must be present: its quote id goes into the key, and a
        // missing extra ends in a NullPointerException here.
        if( m_subscription == null )
        {
            Intent intent = getIntent();
            boolean isTradingView = ChartLogic.isTradingViewMode();
            int contractIndex = intent.getIntExtra( "zenralio.contractdetails.index", -1);
            ContractSelectedParcelable cd = intent.getParcelableExtra( "zenralio.contractdetails.data");
            var key = createSubscriptionKey();
            var sk = new TvChartSubscription.SubscriptionKey(key, contractIndex, isTradingView, cd.getQuoteId());
            TvChartSubscription subscription = locateSubscription(sk);

            // A found subscription is reused as is, so a price-select request in the intent is
            // applied only to a newly created one.
            if( subscription != null )
                m_subscription = subscription;
            else
            {
                ChartLogicBase logic = m_logic;
                // Before onCreateGuarded has built m_logic, the record is parsed again from the
                // intent.
                Record rec = logic != null ? logic.getRecord() : new ContractDetailsData(getIntent()).getRecord();
                m_subscription = new TvChartSubscription(rec, sk);
                boolean priceSelectMode = intent.getBooleanExtra( "zenralio.chart.price_select", false);
                if( priceSelectMode )
                    m_subscription.getChartLogic().getChartUtils().setPriceSelectMode(true);
            }
        }
        return m_subscription;
    }
    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey()
    {
        return SubscriptionManager.fullScreenChartKey;
    }

    @Override
    public ChartPaintCallback getChartPaintCallback()
    {
        TradingViewChartWebAppFragment chartFragment = m_tradingViewChartFragment;
        // Once the TradingView fragment is attached, its paint callback replaces the ChartLogic's.
        return chartFragment == null ? m_logic.getChartPaintCallback() : chartFragment.getChartPaintCallback();
    }

    @Override
    public IChartSubscription getISubscription()
    {
        return getSubscription();
    }

    @Override
    public void updateChartSize()
    {
    }

    @Override
    public void tvChartInitialized()
    {
    }


    @Override
    public void onResumeGuarded()
    {
        super.onResumeGuarded();
        // Resuming the chart data goes through getSubscription, which may create the subscription
        // here, before m_logic resumes.
        getSubscription().getChartLogic().getChartUtils().resume();
        if( m_logic != null )
            m_logic.onResume();
    }

    @Override
    public void onPause()
    {
        if( m_logic != null )
            m_logic.onPause();
        super.onPause();
        // The fragment is told onFinishing only on a pause that ends the activity, not on an
        // ordinary pause.
        if( isFinishing() && m_tradingViewChartFragment != null )
            m_tradingViewChartFragment.onFinishing();

    }

    @Override
    public void onDestroyGuarded()
    {
        if( m_logic != null )
            m_logic.destroy();
        super.onDestroyGuarded();
    }

    @Override
    public boolean darkTheme()
    {
        return supportsTheming() && AppContextUtil.isDarkTheme(this);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args)
    {
        // The chart logic gets the first chance to build the dialog; the base class handles any id
        // it leaves null.
        if( m_logic != null )
        {
            Dialog dialog = m_logic.onCreateDialog(id, args);
            if( dialog != null )
                return dialog;
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog)
    {
        ChartLogic.onPrepareDialog(id, dialog);
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void updateFromRecord(Record sourceRecord)
    {
        if( m_logic != null )
            m_logic.updateFromRecord(sourceRecord);
    }

    @Override
    public boolean supportsTheming()
    {
        return true;
    }

    @Override
    public void baseNotifyOnData()
    {
        BaseActivity.notifyOnData();
    }

    @Nullable
    @Override
    public FeedbackLogic createFeedbackLogic()
    {
        return new FeedbackLogic(this)
        {
            @NonNull
            @Override
            public List<View> getTargetViews()
            {
                View target = findViewById(R.id.impact_feedback_icon);
                // Without the icon in the layout, feedback has no target views rather than a null
                // entry.
                return target != null ? Collections.singletonList(target) : Collections.emptyList();
            }
        };
    }

    @Override
    public boolean allowFeedback()
    {
        return !FeaturesHelper.instance().hideFeedback() && super.allowFeedback();
    }

    @Override
    public boolean showFeedbackButton()
    {
        return allowFeedback();
    }

    @Override
    public String screenNameForFeedback()
    {
        return "TradingView Chart";
    }

    @Override
    @NonNull
    public RoRwSwitchLogic2 createRoRwSwitchLogic()
    {
        return new RoRwSwitchLogic2(this)
        {
            @Override
            public String getLogTag()
            {
                return "FullScreenChartActivity.RoRwSwitchLogic";
            }

            // The base upgrade handling always runs first, and the request always counts as
            // handled; the screen also closes when the result asks for it.
            @Override
            public boolean handleRoRwUpgrade(Activity caller, @NonNull Intent result)
            {
                super.handleRoRwUpgrade(caller, result);
                if( result.getBooleanExtra(FINISH_ACTIVITY, false) )
                    finish();
                return true;
            }
        };
    }

    @Override
    public void startRoRwSwitch()
    {
        Bundle extra = null;
        roRwSwitchLogic().upgradeToRw( extra );
    }

    @Override
    public void openOrderEditActivity(OrderEntry record)
    {
        Logger.debug(" openOrderEditActivity: order=" + record);
        Intent intent = BaseOrderEditFragment.getStartIntent(this, record, true, null);
        roRwSwitchLogic().startActivityForResultWithBundleAsync( intent, null, new Bundle());
    }

    /**
     * With an existing order, the edit screen opens at the chart's price and this screen stays.
     * Without one, a new order is built for the intent's contract, and FINISH_ACTIVITY is set so
     * the chart can close after it. Its side code comes from defaultOrderSide, or UNKNOWN when
     * null, and it is tagged "ChrtTr".
     */
    @Override
    public void openOrderEditActivity(Double price, OrderEntry record, PositionEventType defaultOrderSide)
    {
        if(ChartUtils.isDebugLogEnabled())
            Logger.debug(" openOrderEditActivity: changedPrice=" + price + "; record=" + record + "; newOrderSide=" + defaultOrderSide);
        Intent intent;
        Bundle extra = new Bundle();
        if( record != null )
        {
            intent = BaseOrderEditFragment.getStartIntent(this, record, true, price);
        }
        else
        {
            ContractSelectedParcelable cd = ContractSelectedParcelable.fromIntent(getIntent());
            char orderSide = defaultOrderSide != null ? defaultOrderSide.getCode() : PositionEventType.UNKNOWN.getCode();
            intent = BaseOrderEditFragment.getStartIntent(this, true, price, cd, orderSide, null, "ChrtTr", null);
            extra.putBoolean(FINISH_ACTIVITY, true);
        }
        roRwSwitchLogic().startActivityForResultWithBundleAsync(intent, null, extra);
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        // Fragments attached before contract data with a record exists are not wired.
        if( m_cdData == null || m_cdData.getRecord() == null )
            return;
        if( fragment instanceof TradingViewChartWebAppFragment )
        {
            TradingViewChartWebAppFragment chartFragment = (TradingViewChartWebAppFragment)fragment;
            // The fragment gets the subscription's ChartActivity, so both share one chart state.
            chartFragment.setChartSubscription(getSubscription().getChartLogic());
            m_tradingViewChartFragment = chartFragment;
        }
    }

    @Override
    public boolean subscribeInBind()
    {
        // With the TradingView fragment attached, subscribing during bind is turned off.
        return m_tradingViewChartFragment == null;
    }

    public void onTvOffConfirmed()
    {
        changeTvChart( false );
    }
    /**
     * setChecked(true) fires the switch listener with true, but the stored setting is still on, so
     * no restart follows.
     */
    public void onTvOffCancelled()
    {
        SwitchCompat tvSwitch = findViewById(R.id.tv_mode);
        tvSwitch.setChecked(true);
    }
}
