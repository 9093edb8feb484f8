/*
 * Embeds the TradingView chart web app as a retained child fragment of a contract details screen,
 * backed by a Disclosure subscription. initFragment shows the container, picks the contract's
 * conid-exchange and adds the fragment once under a fixed tag. A ChartActivity set through
 * setChartSubscription is handed to each subscription this fragment creates, so it must be set
 * before createSubscription runs; otherwise the subscription receives null. Chart paint callbacks
 * and finishing are delegated to the subscription.
 */
package zenralio.activity.melneno.restapiwebapp.tradingview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.chart.RecordManager;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.web.WebAppParams;

import webapp.Disclosure;

import org.json.JSONException;

import melneno.WebAppType;

public class TradingViewChartWebAppFragment extends RestWebAppFragment<Disclosure> {
    private static final String TRADING_VIEW_CHART_WEBAPP_FRAGMENT_NAME = "TradingViewChartWebappFragment";

    @Override
    public Disclosure newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams webAppParams) {
        return new Disclosure(key, webAppParams);
    }

    @Override
    public void showHidePageConfigurationIcon() {
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi;
    }

    @Override
    public Disclosure createSubscription(BaseSubscription.SubscriptionKey key, Object... initData) {
        Disclosure disclosure = super.createSubscription(key, initData);
        // Passes along whatever chart subscription is set at this moment, which may be null.
        disclosure.setChartSubscription(m_chartSubscription);
        return disclosure;
    }

    @Override
    public void onCreateGuarded(Bundle bundle) throws JSONException {
        super.onCreateGuarded(bundle);
        // The instance is retained across configuration changes, so m_chartSubscription survives
        // activity recreation.
        setRetainInstance(true);
    }

    @Override
    public String loggerName() {
        return "TradingViewChartWebAppFragment";
    }

    public RecordManager getChartPaintCallback() {
        return getSubscription().chartPaintCallback();
    }

    private ChartActivity m_chartSubscription;

    private static void addChildFragmentIfNeeded(FragmentManager fm, String tag, int container, Class<? extends Fragment> fragmentClass, Bundle params)
    {
        // The tag lookup stops initFragment from adding a second copy when it runs again for the
        // same fragment manager.
        if(fm.findFragmentByTag(tag)==null) {
            fm.beginTransaction().add(container, fragmentClass, params, tag).commit();
        }
    }

    public void onFinishing() {
        getSubscription().onFinishing();
    }

    public static void initFragment(FragmentManager fm, ContractDetailsData cdd, ViewGroup parentView)
    {
        View tradingViewChartWebAppContainerView = parentView.findViewById(R.id.trading_view_chart_webapp_frag_container);
        // A layout without the container shows no chart and adds no fragment.
        if(tradingViewChartWebAppContainerView!=null) {

            BaseUIUtil.setVisible(tradingViewChartWebAppContainerView, true);

            String ce =  cdd.contractDetails().conidExchange();
            if(ce==null){
                // When the contract details carry no conid-exchange, the contract info's default
                // is used instead.
                ce = cdd.contractInfo().defaultConidExchange();
            }
            Bundle args = new Bundle();
            args.putString("zenralio.activity.conidExchange", ce);
            TradingViewChartWebAppFragment.addChildFragmentIfNeeded(fm, TradingViewChartWebAppFragment.TRADING_VIEW_CHART_WEBAPP_FRAGMENT_NAME, R.id.trading_view_chart_webapp_frag_container, TradingViewChartWebAppFragment.class, args);
        }
    }

    public void setChartSubscription(ChartActivity chartSubscription) {
        this.m_chartSubscription = chartSubscription;
    }
}
