/*
 * Shows the chart section of the contract-details screen. It builds its ChartSectionSubscription,
 * inflates the layout, and wraps the chart activity state in a ChartAdapter. Chart clicks open a
 * full-screen chart, and trader-line taps open order editing. The chart height comes from the
 * holder width and the heights of the surrounding coordinator layout. It is recomputed after the
 * first layout, on resume and on resize requests, but only while the fragment is live. Pause saves
 * the adapter into the state's chartState bundle, resume restores from it, and destroy releases
 * the adapter. A time-zone banner and settings dialog 40 share the user's exchange time-zone
 * setting.
 */
package zenralio.activity.contractdetails4.section.chart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.activity.contractdetails.ContractDetailsListener;
import zenralio.activity.contractdetails4.ContractDetails4BaseFragment;
import zenralio.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import zenralio.app.R;
import zenralio.chart.FullScreenChartActivity;
import zenralio.shared.activity.base.ActivityStates;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.activity.base.SubscribableActivityState;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.chart.ChartAdapter;
import zenralio.shared.chart.ChartModel;
import zenralio.shared.chart.ChartPaintCallback;
import zenralio.shared.chart.ChartSettingsDialog;
import zenralio.shared.chart.ChartTraderLine;
import zenralio.shared.chart.ChartUtils;
import zenralio.shared.chart.ChartView;
import zenralio.shared.chart.TraderLineTouchHandler;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.util.AppContextUtil;
import zenralio.shared.util.BaseUIUtil;

import control.FeatureFlags;
import control.MktDataChangesSet;
import control.PositionEventType;
import control.Record;

import app.resources.AndroidResources;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import kotlin.Unit;

import ui.banner.DiscoverabilityBanner;

import orders.OrderEntry;

import org.json.JSONException;

import chartdata.ChartUpdate;

import utils.KeyboardUtils;
import utils.TwsLocalBroadcastObserver;

public class ContractDetails4ChartSectionFragment extends ContractDetails4BaseFragment<ChartSectionSubscription> implements ChartActivity.PaintCallbackProvider, ContractDetailsListener, DiscoverabilityBanner.BannerListener {
    /**
     * Null before the view exists and after destroy or a restricting record update, so most uses
     * check it first.
     */
    private ChartAdapter m_chartAdapter;
    private ViewGroup m_chartHolder;
    /**
     * Shown on resume when shouldShowTimeZoneBanner allows it, and hidden when the user-set
     * time-zone broadcast arrives.
     */
    DiscoverabilityBanner m_chartExchangeTimeZoneDiscoverabilityBannerViewHolder;
    /**
     * Set only while the settings dialog exists; the dismiss listener clears it.
     */
    private ChartSettingsDialog m_chartSettingsDialog;

    @Override
    public String loggerName() {
        return "ContractDetails4ChartSectionFragment";
    }

    @Override
    public ChartSectionSubscription createSubscriptionImpl(BaseSubscription.SubscriptionKey subscriptionKey, ContractDetails4SectionFragLogic contractDetails4SectionFragLogic, ContractDetailsData contractDetailsData, Object... objArr) {
        return new ChartSectionSubscription(subscriptionKey, contractDetails4SectionFragLogic, contractDetails4SectionFragLogic.sectionDescriptor(), contractDetailsData);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the returned view is placed by the fragment
        // framework.
        View view = inflater.inflate(R.layout.contract_details_4_chart_section, container, false);
        m_chartExchangeTimeZoneDiscoverabilityBannerViewHolder = new DiscoverabilityBanner(
                view.findViewById(R.id.chart_exchange_time_zone_banner),
                this,

                AndroidResources.getString(R.string.EXCHANGE_TIME_ZONE_AVAILABLE),
                AndroidResources.getString(R.string.EXCHANGE_TIME_ZONE_BANNER_DESC),
                AndroidResources.getString(R.string.TRY_IT_OUT_V2),
                AndroidResources.getString(R.string.MAYBE_LATER)
        );

        m_chartHolder = view.findViewById(R.id.chart_holder);
        final FragmentActivity parentActivity = getActivity();
        if (parentActivity == null) {
            // The adapter below needs the activity, so there is no chart without one.
            throw new IllegalStateException("Can't init chart. Activity is null");
        }
        m_chartAdapter = new ChartAdapter(parentActivity, m_chartHolder, false, getChartSubscription(), ChartView.Mode.contractDetails4, fragmentLogic().data().record()) {
            @Override
            public void onChartUpdate(@Nullable ChartUpdate update, ChartModel chartSubscription) {
                super.onChartUpdate(update, chartSubscription);
                // Resizing is posted to the holder so it runs after the current update instead of
                // inside it.
                if (chartSubscription.needsResize()) {
                    ContractDetails4ChartSectionFragment.this.m_chartHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshChartSize();
                        }
                    });
                }
            }

            @Override
            public void onResizeRequested() {
                refreshChartSize();
            }

            private void refreshChartSize() {
                // Every resize path goes through the liveness check, because posted work can run
                // after the fragment is paused or removed.
                ContractDetails4ChartSectionFragment.this.updateChartSizeIfLive();
            }

            @Override
            public void onTraderLineClick(ChartTraderLine line, MotionEvent event) {
                final ChartView chartView = chartView();
                // The handler decides what a tap on the line means and calls back only to open
                // order editing or to get a context.
                TraderLineTouchHandler.handle(new TraderLineTouchHandler.Callback() {
                    @Override
                    public void openOrderEdit(Double p, OrderEntry order, Long contractId, PositionEventType positionEventType) {
                        // The position event type is not used; the contract id is only logged.
                        openOrderEditFromChart(p, order, contractId);
                    }

                    @Override
                    public Context context() {
                        return ContractDetails4ChartSectionFragment.this.getContext();
                    }
                }, line, event, chartView);
            }
        };
        m_chartHolder.addView(m_chartAdapter.createView());
        m_chartAdapter.setOnChartClickListener(clickedView -> showFullScreenChart());
        return view;
    }

    private ChartActivity getChartSubscription() {
        return getOrCreateSubscription().getChartSubscription();
    }

    private void openOrderEditFromChart(Double p, OrderEntry order, Long contractId) {
        if (ChartUtils.isLoggingEnabled()) {
            // The contract id is logged under the label lineOrderId.
            logger().debug(".openOrderEditActivity: lineOrderId=" + contractId + "; price=" + p);
        }
        openOrderEditActivity(order, p);
    }

    public void openOrderEditActivity(OrderEntry order, Double price) {
        Context context = getContext();
        // A detached fragment has no context, so the request is dropped with a warning.
        if (context == null) {
            logger().warning("openOrderEditActivity ignored - null context");
            return;
        }
        Intent out = BaseOrderEditFragment.getStartIntent(context, order, true, price);
        // The order edit screen is started through the read-only/read-write switch logic, not
        // directly.
        roRwSwitchLogic().startActivityAsync(out);
    }

    @Override
    public boolean onPrepareDialog(int alert, @NonNull Dialog dialog, @Nullable Bundle args) {
        switch (alert) {
            // Dialog 40 is the settings dialog built in onCreateDialog and shown from the banner's
            // positive button.
            case 40:
                if (dialog instanceof ChartSettingsDialog) {
                    ChartSettingsDialog chartSettingsDialog = (ChartSettingsDialog) dialog;
                    chartSettingsDialog.refresh();
                    if (args != null && args.getBoolean("PRE_OPEN_CHART_TIME_ZONE_SETTINGS_PAGE", false)) {
                        // The flag is removed after use, so a later prepare with the same bundle
                        // opens the dialog on its default page.
                        args.remove("PRE_OPEN_CHART_TIME_ZONE_SETTINGS_PAGE");
                        chartSettingsDialog.openTimeZoneSettingsPage();
                    }
                }
                // Reports id 40 as handled even when the dialog is not a ChartSettingsDialog.
                return true;
            default:
                return super.onPrepareDialog(alert, dialog, args);
        }
    }

    @Override
    public void childNavigation(boolean forward) {
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args, Activity activity) {
        switch (id) {
            case 40:
                // With no adapter there is no return here, so control falls out of the switch to
                // the base method.
                if (m_chartAdapter != null) {
                    boolean isLandscape = AppContextUtil.isLandscape(activity);
                    ChartSettingsDialog dlg = new ChartSettingsDialog(activity, m_chartAdapter, fragmentLogic().data().record(), getSubscription(), isLandscape);
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            m_chartSettingsDialog = null;
                            // Removing the managed dialog makes the next showDialog(40) call
                            // onCreateDialog again, so a fresh dialog is built against the current
                            // adapter.
                            activity.removeDialog(40);
                        }
                    });
                    m_chartSettingsDialog = dlg;
                    return dlg;
                }
        }
        return super.onCreateDialog(id, args, activity);
    }

    @Override
    public void onViewCreatedGuarded(@NonNull View view, @Nullable Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        m_chartHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so this sizing step runs once per
                // created view.
                m_chartHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (m_chartAdapter == null) {
                    return;
                }
                m_chartHolder.requestLayout();
                // The holder is laid out again, and sizing is retried after 1000 ms, when the
                // coordinator heights have settled.
                m_chartHolder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateChartSizeIfLive();
                    }
                }, 1_000);
            }
        });

        // Tied to the view lifecycle, so the receiver is removed with the view. The single action
        // is wrapped by ListWrapper.
        getViewLifecycleOwner().getLifecycle().addObserver(new TwsLocalBroadcastObserver(ListWrapper.asList("zenralio.CHART_TIME_ZONE_SET_BY_USER"), (context, intent) -> {
            m_chartExchangeTimeZoneDiscoverabilityBannerViewHolder.setVisible(false);
            return Unit.INSTANCE;
        }));
    }

    private void updateChartSizeIfLive() {
        // Posted and delayed callbacks can fire after pause or detach; sizing then is skipped and
        // the state is logged instead.
        if (isResumed() && isAdded() && !isDestroyed() && getActivity() != null) {
            updateChartSize();
        } else {
            logger().warning(".updateChartSizeIfLive skipped: " + "isResumed=" + isResumed() + "; isAdded=" + isAdded() + "; isDestroyed="
                    + isDestroyed() + "; activity=" + getActivity());
        }
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();

        final ChartActivity chartSubscription = getChartSubscription();

        if (chartSubscription != null) {
            if (m_chartAdapter != null) {
                ChartUtils u = chartSubscription.chartUtils();
                // Chart utilities are reset and unfrozen before the saved state is restored into
                // the adapter.
                u.reset();
                u.setFrozen(false);
                Bundle settings = chartSubscription.chartState();
                // The bundle is the one filled by onPauseGuarded.
                m_chartAdapter.restoreState(settings);
                // With tracking on, the adapter is activated only when app settings exist, and the
                // chart is marked activated only if activate returns true.
                if (FeatureFlags.chartActivationTrackingEnabled()) {
                    AppSettings appSettings = UserPersistentStorage.appSettings();
                    if (appSettings != null) {
                        boolean activated = m_chartAdapter.activate(true);
                        if (activated) {
                            appSettings.setChartActivated(true);
                        }
                    }
                } else {
                    m_chartAdapter.activate(true);
                }
                // A null restrictChart counts as not restricted, the same as FALSE.
                m_chartExchangeTimeZoneDiscoverabilityBannerViewHolder.setVisible(KeyboardUtils.shouldShowTimeZoneBanner(Boolean.TRUE.equals(((Record) chartSubscription.getValue()).restrictChart())));
            }
            // Posted so that the shown callback and sizing run after the holder's pending layout.
            // This step still runs when the adapter is null.
            m_chartHolder.post(new Runnable() {
                @Override
                public void run() {
                    chartSubscription.onChartShown();
                    updateChartSizeIfLive();
                }
            });
        }
    }

    @Override
    public void onCommonDiscoverabilityBannerNegativeButtonClicked() {
        // "Maybe later" dismisses the banner in the same way as the close button.
        onCommonDiscoverabilityBannerDismissClicked();
    }

    @Override
    public void onCommonDiscoverabilityBannerPositiveButtonClicked() {
        final AppSettings appSettings = UserPersistentStorage.appSettings();
        final SubscribableActivityState chartSubscription = getChartSubscription();
        if (appSettings == null || chartSubscription == null) {
            return;
        }
        // The banner is marked dismissed first, so the recomputed visibility below can hide it
        // with animation.
        appSettings.setExchangeTimeZoneBannerDismissed(true);
        m_chartExchangeTimeZoneDiscoverabilityBannerViewHolder.setVisibleAnimated(KeyboardUtils.shouldShowTimeZoneBanner(Boolean.TRUE.equals(((Record) chartSubscription.getValue()).restrictChart())));
        Activity activity = getActivity();
        if(activity != null) {
            Bundle bundle = new Bundle();
            // This flag makes onPrepareDialog jump straight to the time-zone page of dialog 40.
            bundle.putBoolean("PRE_OPEN_CHART_TIME_ZONE_SETTINGS_PAGE", true);
            activity.showDialog(40, bundle);
        }
    }

    @Override
    public void onCommonDiscoverabilityBannerDismissClicked() {
        final AppSettings appSettings = UserPersistentStorage.appSettings();
        final SubscribableActivityState chartSubscription = getChartSubscription();
        if (appSettings == null || chartSubscription == null) {
            return;
        }
        appSettings.setExchangeTimeZoneBannerDismissed(true);
        m_chartExchangeTimeZoneDiscoverabilityBannerViewHolder.setVisibleAnimated(KeyboardUtils.shouldShowTimeZoneBanner(Boolean.TRUE.equals(((Record) chartSubscription.getValue()).restrictChart())));
    }

    @Override
    public void onDestroyGuarded() {
        if (m_chartAdapter != null) {
            // The states are read before the adapter is destroyed, to decide whether shared chart
            // resources are released.
            final ActivityStates chartActivityState = states();
            m_chartAdapter.destroy();
            if (!chartActivityState.isRecreating()) {
                // Shared resources are released only when the activity is not being recreated;
                // showFullScreenChart sets this back to false.
                ChartAdapter.setReleaseResources(true);
            }
            m_chartAdapter = null;
        }
    }

    @Override
    public void onPauseGuarded() {
        super.onPauseGuarded();
        if (m_chartAdapter != null) {
            // Saved into the state's bundle, which onResumeGuarded reads back.
            Bundle outState = getChartSubscription().chartState();
            m_chartAdapter.saveState(outState);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);

        if (m_chartSettingsDialog != null) {
            // An open settings dialog reflows its layout for the new configuration.
            m_chartSettingsDialog.refreshLayout();
        }
    }

    @Override
    public ChartPaintCallback getChartPaintCallback() {
        // May be null, before the view is created or after the adapter is destroyed.
        return m_chartAdapter;
    }

    @Override
    public void updateFromRecordUi(Record record, MktDataChangesSet data) {
        if (m_chartAdapter != null) {
            Boolean restrictChart = record.restrictChart();
            // A restriction that arrives after the chart was built destroys the adapter. From then
            // on every adapter-guarded path skips, including later record updates.
            if (restrictChart != null && restrictChart) {
                logger().warning("got delayed restrictChart flag - hiding chart");
                m_chartAdapter.destroy();
                m_chartAdapter = null;
            }
        }

        if (m_chartAdapter != null) {
            m_chartAdapter.updateFromRecord(record);
        }
    }

    private void showFullScreenChart() {
        final ActivityStates chartActivityState = states();
        logger().debug(".showFullScreenChart showFullScreenChart() states: " + chartActivityState);
        // Full screen opens only from an unpaused state, and chart resources are kept for it by
        // turning release off first.
        if (!chartActivityState.isPaused()) { // if was not paused we are ok.
            if (m_chartAdapter != null) {
                ChartAdapter.setReleaseResources(false);
            }
            try {
                startActivity(FullScreenChartActivity.createIntent(getActivity(), false, this, fragmentLogic().data()));
            } catch (PackageManager.NameNotFoundException e) {
                logger().err(".showFullScreenChart error: " + e, e);
            }
        } else {
            logger().warning(".showFullScreenChart: ContractDetails4ChartSectionFragment is paused");
        }
    }

    private void updateChartSize() {
        if (m_chartAdapter == null) {
            return;
        }
        final int width = m_chartHolder.getWidth();
        logger().debug(".updateChartSize width=" + width);
        // The chart stays square, with height equal to width, whenever any of the coordinator, app
        // bar, header, price panel or market-data holder views is missing.
        int suggestedHeight = width;

        View coordinator = BaseUIUtil.findViewInParents(m_chartHolder, R.id.coordinator);
        if (coordinator != null) {
            int height = coordinator.getMeasuredHeight();
            //collapsible appbarlayout
            // expanded
            // height is full collapsible layout height
            // collapsed - the only visible pricepanel height
            View appBarLayout = coordinator.findViewById(R.id.appBarLayout);
            if (appBarLayout != null) {
                int appBarMeasuredHeight = appBarLayout.getMeasuredHeight();
                // The app bar's current height and the price panel height below are only logged,
                // not used in the result.
                int appBarHeight = appBarLayout.getHeight();
                View bottomSheetHeaderContainer = coordinator.findViewById(R.id.bottom_sheet_header_container);
                if (bottomSheetHeaderContainer != null) {
                    int bottomSheetHeaderContainerHeight = bottomSheetHeaderContainer.getMeasuredHeight();
                    View pricePanel = coordinator.findViewById(R.id.pricePanel);
                    if (pricePanel != null) {
                        int pricePanelHeight = pricePanel.getMeasuredHeight();

                        View m = pricePanel.findViewById(R.id.mkt_data_holder);
                        if (m != null) {
                            int mktDataHolderHeight = 0;
                            // A hidden market-data holder counts as 0, so the whole measured app
                            // bar is subtracted.
                            if (m.getVisibility() == View.VISIBLE) {
                                mktDataHolderHeight = m.getMeasuredHeight();
                            }

                            // For example, coordinator 2000, app bar 900, holder 200 and header
                            // 150 gives 2000 - (900 - 200) - 150 = 1150.
                            suggestedHeight = height - (appBarMeasuredHeight - mktDataHolderHeight) - bottomSheetHeaderContainerHeight;

                            logger().debug(".updateChartSize " + " availableHeight=" + suggestedHeight + " : coordinatorHeight=" + height +
                                    " - (appBarMeasuredHeight=" + appBarMeasuredHeight +
                                    " - mktDataHolderHeight=" + mktDataHolderHeight +
                                    ") - bottomSheetHeaderContainerHeight=" + bottomSheetHeaderContainerHeight + "; " +
                                    " appBarHeight=" + appBarHeight +
                                    "; pricePanelHeight=" + pricePanelHeight
                            );

                            final boolean largerCharts = PersistentSettings.instance.largerCharts();
                            // With width 1080 the threshold is 270. So 1150 becomes 575, or stays
                            // 1150 with larger charts. An available height of 200 becomes 270, or
                            // 540 with larger charts.
                            if (suggestedHeight < width / 4) {
                                int fullHeightDivisor = largerCharts ? 2 : 4;
                                suggestedHeight = width / fullHeightDivisor;
                                logger().debug(".updateChartSize " + "  small availableHeight: largerCharts=" + largerCharts + "; use 1/|" + fullHeightDivisor + " of width: " + suggestedHeight);
                            } else {
                                if (!largerCharts) {
                                    suggestedHeight = suggestedHeight / 2;
                                }
                                logger().debug(".updateChartSize " + "  largerCharts=" + largerCharts + " -> height=" + suggestedHeight);
                            }
                        }
                    }
                }
            }
        }
        // Called whenever the adapter exists, with the square fallback when the layout lookups
        // failed.
        m_chartAdapter.setChartSize(width, suggestedHeight);
    }

    @Override
    public void onShownToUser() {
        AppSettings appSettings = UserPersistentStorage.appSettings();
        // The first-shown time is written only once, while it is still unset.
        if (appSettings != null && !appSettings.isChartFirstShownTimeSet()) {
            LocalDateTime posixOrigin = LocalDateTime.now(ZoneId.of("UTC"));
            ZoneId utcZoneId = ZoneId.of("UTC");
            ZonedDateTime utcZonedDateTime = ZonedDateTime.of(posixOrigin, utcZoneId);
            // Stored as epoch milliseconds taken from whole UTC seconds, so the sub-second part is
            // always 000.
            appSettings.setChartFirstShownTime(utcZonedDateTime.toEpochSecond() * 1000);
        }
    }
}
