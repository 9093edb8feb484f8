/*
 * Base fragment for trade lists that connects a filtered orders subscription to a page
 * configuration menu and to the trade details screen. The filter methods and resubscribe go
 * through getOrCreateSubscription, so each one creates the subscription when none exists.
 * configItemsList builds the menu from an optional tax-lots action, an enhanced-trades switch and
 * a push-ad entry, each gated by settings, feature state or the fragment's arguments. The FYI
 * listener registered by refreshTradePushAds writes type and config values into the same arguments
 * bundle that the menu code reads. openTradeDetails packs a trade row into intent extras for the
 * details activity.
 */
package zenralio.activity.trades;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import zenralio.activity.base.BaseFragment;
import zenralio.activity.base.FeedbackHost;
import zenralio.activity.config.SettingsActivity;
import zenralio.activity.liveorders.OrdersTradesFragment;
import zenralio.app.R;
import zenralio.impact.transactionhistory.ImpactTradeDetailsActivity;
import zenralio.shared.activity.config.SettingScreen;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.app.AppContext;
import zenralio.shared.options.OptionsUtils;
import zenralio.shared.orderstrades.OrdersTradesUtils;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.util.SettingsBundles;

import app.contracts2.ConidEx;
import app.contracts2.ContractDetails;
import app.contracts2.ContractInfo;
import app.contracts2.SecurityType;

import control.AppConfig;
import control.FeatureFlags;
import control.OrderTicketBase;

import feature.fyi.lib.model.FyiType;

import tables.ListFilter;

import ya.FyiConfig;

import fyiclient.FyiApiClient;

import java.util.ArrayList;
import java.util.List;

import app.android.ServiceLocator;

import app.orders.ui2.AbstractOrdersSubscription;

import app.resources.AndroidResources;

import app.contracts.select.ContractSelectedParcelable;

import trade.TradeInfo;

import utils.FeaturesHelper;

public abstract class BaseTradesFragment<T extends AbstractOrdersSubscription> extends BaseFragment<T> implements ConfigMenuItems {
    public abstract void refreshUponResumeIfNeeded();
    public abstract void filterChanged();
    public abstract void onEnterParameterizedQueryContractSearch();
    public abstract void onExitFromParameterizedQueryContractSearch();
    public abstract void resetFilter();

    public ListFilter filter() {
        return getOrCreateSubscription().getFilter();
    }

    /**
     * Returns whatever setFilter reports for the new filter; forceFilter is passed through
     * unchanged.
     */
    public boolean filter(ListFilter newFilter, boolean forceFilter) {
        return getOrCreateSubscription().setFilter(newFilter, forceFilter);
    }

    private boolean isInSearchByConIdExOrSearchByExactSymbolMode () {
        Fragment parentFragment = getParentFragment();
        return OrdersTradesUtils.hasLocalSearchText(getArguments())
                || (parentFragment != null && OrdersTradesUtils.hasLocalSearchText(parentFragment.getArguments()))
                || OrdersTradesUtils.hasConidExchange(getArguments());
    }

    private boolean isSearchByConIdEx() {
        return OrdersTradesUtils.hasConidExchange(getArguments());
    }

    /**
     * Reloads only when hosted inside an OrdersTradesFragment; under any other parent, or none,
     * the call does nothing.
     */
    public void refreshTradesFragment() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof OrdersTradesFragment) {
            ((OrdersTradesFragment) fragment).reloadTradesFragment();
        }
    }

    /**
     * Listener for the "TP" FYI subscription; both callbacks store what they receive in this
     * fragment's arguments bundle, and a config is stored as a key and value pair.
     */
    private final FyiApiClient.FyiListener m_fyiCallback = new FyiApiClient.FyiListener() {
        @Override
        public void onType(FyiType fyiType) {
            SettingsBundles.storeFyiType(getArguments(), fyiType);
        }

        @Override
        public void accept(FyiConfig config) {
            onFyiConfig(config);
        }

        public void onFyiConfig(FyiConfig config) {
            SettingsBundles.storeFyiConfig(getArguments(), config.getKey(), config.getValue());
        }
    };

    @Override
    public List<PageConfigContext> configItemsList() {
        List<PageConfigContext> items = new ArrayList<>();
        // When allowed, the tax-lots action comes first. In conid-exchange search it opens the web
        // app for that contract; otherwise it opens in single-selection mode.
        if (taxOptimizerWebAppAllowed()) {
            Runnable runnable = () -> {
                Activity activity = getActivity();
                if (activity != null) {
                    if (isSearchByConIdEx()) {
                        Bundle args = getArguments();
                        if (args != null) {
                            String conidEx = args.getString("zenralio.activity.conidExchange");
                            // The numeric contract id is parsed from the conid-exchange argument
                            // and used by both intent variants.
                            int conId = ConidEx.parseConid(conidEx);
                            ContractSelectedParcelable selectedInstrument = ContractSelectedParcelable.fromIntent(activity.getIntent());
                            Intent intent;
                            // A contract selected in the host activity's intent takes priority.
                            // The company name is filled in only when contract details are found,
                            // while the combo id and type stay null.
                            if (selectedInstrument != null) {
                                // Extract necessary parameters for creating intent to the web app content
                                ContractInfo contractInfo = selectedInstrument.getContractInfo();
                                ContractDetails cd = AppConfig.getInstance().findByContract(contractInfo).getContractDetail();
                                String combName = null;
                                String comboSecId = null;
                                String comboSecType = null;
                                if (null != cd) {
                                    combName = cd.getCompanyName();
                                }
                                intent = ServiceLocator.getPortfolioOpener().buildIntent(activity, conId, contractInfo.getSymbol(), combName, comboSecId, comboSecType);
                            } else {
                                // Without a selected contract, the order ticket found for the
                                // conid-exchange string supplies the composite id and display
                                // value.
                                OrderTicketBase order = AppConfig.getInstance().findByConidExchange(conidEx);
                                // Extract necessary parameters for creating intent to the web app content
                                intent = ServiceLocator.getPortfolioOpener().buildIntent(activity, conId, order.getCompositeId(), order.getDisplayValue(), null, null);
                            }
                            roRwSwitchLogic().launch(intent);
                        } else {
                            logger().err(".configItemsList Can't open TAX optimizer webapp due arguments missed");
                        }
                    } else {
                        roRwSwitchLogic().launch(ServiceLocator.getPortfolioOpener()
                                .buildIntent(activity, OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION));
                    }
                } else {
                    logger().err(".configItemsList Can't open TAX optimizer webapp due can't get activity to start");
                }
            };
                items.add(new PageConfigContext(
                        AndroidResources.getString(R.string.CHANGE_TAX_LOTS),
                        PageConfigContext.PageConfigType.ACTION,
                        runnable,
                        null, "WebTaxOptimizer"));
        }
        // Toggle for the enhanced trades screen. Turning it off while feedback is pending clears
        // that flag, disables the screen and opens the feedback form without a refresh. Otherwise,
        // turning it off or on flips the setting and reloads the trades fragment. Nothing happens
        // without a host activity.
        Runnable runnable = () -> {
            FeedbackHost host = getBaseActivity();
            if (host != null) {
                if (!PersistentSettings.settings.isEnhancedTradesDisabled()) {
                    if (PersistentSettings.settings.isFeedbackPending()) {
                        PersistentSettings.settings.setFeedbackPending(false);
                        PersistentSettings.settings.setEnhancedTradesDisabled(true);
                        host.startFeedbackForm();
                    } else {
                        PersistentSettings.settings.setEnhancedTradesDisabled(true);
                        refreshTradesFragment();
                    }
                } else {
                    PersistentSettings.settings.setEnhancedTradesDisabled(false);
                    refreshTradesFragment();
                }
            }
        };
        // The switch appears only when enhanced trades are available, old trades are not forced
        // and no search filter is applied. Its checked state is the inverse of the disabled
        // setting.
        if (PersistentSettings.settings.isEnhancedTradesAvailable() && !OrdersTradesFragment.forceOldTrades() && !filterApplied()) {
            items.add(new PageConfigContext(
                    AndroidResources.getString(R.string.ENHANCED_TRADES_SCREEN),
                    PageConfigContext.PageConfigType.SWITCH_DISMISS,
                    runnable,
                    !PersistentSettings.settings.isEnhancedTradesDisabled(),
                    null));
        }
        // The push-ad entry is added only when a config is stored in the arguments, and it has a
        // separator on each side.
        SettingsBundles.PushAdConfig ad = SettingsBundles.readPushAdConfig(getArguments());
        if (ad != null) {
            items.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
            items.add(new PageConfigContext(R.layout.trade_push_adv_config_item, (v, p) -> {
                TextView title = v.findViewById(R.id.item_title);
                TextView state = v.findViewById(R.id.item_state);
                title.setText(ad.getTitle());
                // A null state leaves the state text as laid out instead of showing On or Off.
                Boolean st = ad.getState();
                if (st != null) {
                    state.setText(AndroidResources.getString(st ? R.string.On : R.string.Off));
                }
                // Clicking opens the notification settings at the "TP" sub-screen and then closes
                // the configuration dialog.
                v.setOnClickListener(view -> {
                    SettingsActivity.startConfigurationActivityWithSubScreen(requireActivity(),
                            SettingScreen.NOTIFICATION, SettingsBundles.subScreenFor("TP"));
                    p.dismissPageConfigurationDialog();
                });
            } , null));
            items.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
        }
        return items;
    }

    @Override
    public boolean configItemsPresent() {
        // Reports items as present when the interface default does, or when the tax-lots action or
        // the push-ad entry would be added.
        return ConfigMenuItems.super.configItemsPresent() || taxOptimizerWebAppAllowed() || SettingsBundles.readPushAdConfig(getArguments()) != null;
    }

    /**
     * Counts as filtered when this fragment's arguments hold local search text or a conid
     * exchange; the parent fragment's arguments are not consulted.
     */
    public boolean filterApplied() {
        Bundle args = getArguments();
        return OrdersTradesUtils.hasLocalSearchText(args) || OrdersTradesUtils.hasConidExchange(args);
    }

    /**
     * Disallowed whenever tax lots are off in user settings. In conid-exchange search, the
     * security type from the arguments must be one of SecurityType.getAllTypes, and an UNKNOWN
     * code is first resolved by looking up the contract. Outside that search, or with no
     * arguments, the action is allowed.
     */
    public boolean taxOptimizerWebAppAllowed() {
        if (!AppConfig.getInstance().getUserSettings().isTaxLotsEnabled()) {
            return false;
        }
        Bundle args = getArguments();
        if (args != null && isSearchByConIdEx()) {
            List<SecurityType> allowedTypes = SecurityType.getAllTypes();
            SecurityType secType = SecurityType.fromCode(args.getString("zenralio.activity.secType"));
            if (secType == SecurityType.UNKNOWN) {
                // resolve the security type from the contract itself
                String conidEx = args.getString("zenralio.activity.conidExchange");
                ConidEx conidex = new ConidEx(conidEx);
                secType = SecurityType.fromCode(AppConfig.getInstance().getContractService().lookupContract(conidex, null, null).getSecTypeCode());

                return allowedTypes.contains(secType);
            }
            return allowedTypes.contains(secType);
        }

        return true;
    }

    @Override
    public void onResumeGuarded() {
        refreshUponResumeIfNeeded();
        super.onResumeGuarded();
    }

    /**
     * Subscribes to "TP" push ads only when the feature is enabled and an FYI client exists;
     * results arrive in m_fyiCallback.
     */
    public void refreshTradePushAds() {
        if (FeaturesHelper.getInstance().isTradePushAdsEnabled()) {
            FyiApiClient client = AppContext.getInstance().getFyiApiClient();
            if (null != client) {
                client.subscribe("TP", m_fyiCallback);
            }
        }
    }

    /**
     * Opens the impact or the standard details activity depending on the feature flag. The execId,
     * time and liquidation extras are the ones BaseTradeDetailsActivity reads in onCreateGuarded.
     */
    public void openTradeDetails(TradeRow trade) {
        SecurityType secType = trade.getSecType();
        final boolean isBond = SecurityType.isBond(secType);

        TradeInfo tradeInfo = trade.getTradeInfo();
        Intent intent = new Intent(getActivity(),
                (FeatureFlags.isImpactEnabled())?ImpactTradeDetailsActivity.class:TradeDetailsActivity.class);
        intent.putExtra("zenralio.trade.execId", trade.getExecId());
        // Bonds use the trade's identifier for both the info and symbol extras instead of the
        // row's own values.
        intent.putExtra("zenralio.trade.info", isBond ? tradeInfo.getIdentifier() : trade.getInfo());
        intent.putExtra("zenralio.trade.symbol", isBond ? tradeInfo.getIdentifier() : trade.getSymbol());
        intent.putExtra("zenralio.trade.time", tradeInfo.getTradeTime());
        intent.putExtra("zenralio.activity.secType", secType.toString());
        intent.putExtra("zenralio.trade.liquidation", trade.isLiquidation());
        startActivity(intent);
    }

    public void resubscribe() {
        getOrCreateSubscription().resubscribe();
    }
}
