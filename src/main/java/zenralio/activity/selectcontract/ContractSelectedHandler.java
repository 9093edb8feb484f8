/*
 * Routes the contract a user picked on a query screen to the next screen for it. When this state
 * is opened, it reads the chosen section, security type, attributes and section data from the
 * subscription's selector. From the type, the attributes, the section's enabled flag, the
 * option-chain setting and the web-app feature, it opens one of five screens: an options section,
 * an option chain, a web-app combo, the combo-leg screen or the plain contract select screen.
 * Every path except the two missing-data returns ends by finishing the subscription's group-loaded
 * state.
 */
package zenralio.activity.selectcontract;

import android.app.Activity;
import android.content.Intent;

import zenralio.activity.combo.webapp.WebAppComboActivity;
import zenralio.activity.caltelor.CalteLorActivity;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.options.OptionsUtils;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.util.ResultCodes;

import contract.BriteZa;

import app.contracts2.ConidEx;
import app.contracts2.ContractAttributes;
import app.contracts2.ContractSection;
import app.contracts2.SecurityType;

import java.util.ArrayList;

import utils.FeaturesHelper;

/**
 * Open state that QueryContractSubscription holds as its watchlist state; onQuickAdd there stores
 * the chosen quick-add mode and then finishes this state.
 */
public class ContractSelectedHandler extends ActivityBaseHolder.BaseOpenState {
    public final QueryContractSubscription subscription;

    public ContractSelectedHandler(QueryContractSubscription subscription) {
        // Qualified superclass constructor call: BaseOpenState is an inner class of
        // ActivityBaseHolder, so the given subscription becomes its enclosing instance. The same
        // object is also kept in the field for the static helper calls below.
        subscription.super();
        this.subscription = subscription;
    }

    /**
     * Any activity this state is opened on must be an AbstractContractSelectActivity; any other
     * type fails the cast.
     */
    @Override
    public void open(Activity activity) {
        showContractSelection((AbstractContractSelectActivity) activity);
    }

    public void showContractSelection(AbstractContractSelectActivity activity) {
        // Only a BaseQueryContractActivity is routed; any other screen is logged and skips
        // straight to finishing the group-loaded state.
        if (activity instanceof BaseQueryContractActivity) {
            ContractSection group = QueryContractSubscription.getSelector(subscription).getSelectedSection();
            if (group == null) {
                subscription.logger().err(".m_contractSelected.showImpl group data is absent");
                // Returning here, and at the section-data check below, leaves the group-loaded
                // state unfinished, unlike every other path.
                return;
            }

            SecurityType type = QueryContractSubscription.getSelector(subscription).getSelectedType();
            ContractAttributes attributes = QueryContractSubscription.getSelector(subscription).getSelectedAttributes();

            BriteZa.SectionData data = QueryContractSubscription.getSelector(subscription).getSectionData();
            if (data == null) {
                subscription.logger().err(".m_contractSelected.showImpl section data is absent");
                return;
            }
            // Bag types with no attributes: an enabled section opens the options section;
            // otherwise the option-chain setting chooses between the chain and the web-app combo.
            if (SecurityType.isBagType(type)) {
                if (attributes != null) {
                    // A combo spread, or a disabled section, goes past the options section; an
                    // enabled section that is not a spread opens it directly in the else branch.
                    if(!data.isEnabled() || attributes.isComboSpread()) {
                        // Web-app combo is used when the selector is legged, or for a non-spread
                        // contract when the option-chain setting is off. Example: a legged
                        // selector with a spread still lands here, not on the leg screen.
                        if (QueryContractSubscription.getSelector(subscription).isLegged() || (!attributes.isComboSpread() && !PersistentSettings.instance.isUseOptionChain())) {
                            QueryContractSubscription.launchWebAppCombo(subscription,
                                    activity,
                                    attributes.isFuturesOption() ? SecurityType.FUTURES_OPTIONS.getCode() : SecurityType.OPTIONS.getCode(),
                                    group);
                        } else {
                            // Reached only for a spread on an unlegged selector. The legs are
                            // copied from the section data and passed, with the selector's
                            // ConidEx, the symbol and the forced flag, to the combo-leg screen.
                            if (attributes.isComboSpread()) {
                                QueryContractSubscription.saveRecent(subscription, group, group.getSymbol());
                                ArrayList legs = new ArrayList<>(data.getLegInfo().getLegs());
                                // The intent counter extra is passed on, or -1 when the current
                                // intent has none.
                                Intent select = CalteLorActivity.getStartActivityIntent(
                                        activity, QueryContractSubscription.getSelector(subscription).getConidEx(), legs, group.getSymbol(),
                                        QueryContractSubscription.getSelector(subscription).isForced(),
                                        activity.getIntent().getIntExtra("zenralio.intent.counter", -1));
                                QueryContractSubscription.launchSelect(subscription, select);
                            } else {
                                // Futures-option attributes open the chain with the
                                // futures-options code; all others use the options code.
                                if (attributes.isFuturesOption()) {
                                    QueryContractSubscription.launchOptionChain(subscription, activity, SecurityType.FUTURES_OPTIONS.getCode(), group);
                                } else {
                                    QueryContractSubscription.launchOptionChain(subscription, activity, SecurityType.OPTIONS.getCode(), group);
                                }
                            }
                        }
                    } else {
                        QueryContractSubscription.launchOptionsSection(subscription, activity, data, group);
                    }
                } else {
                    if (data.isEnabled()) {
                        QueryContractSubscription.launchOptionsSection(subscription, activity, data, group);
                    } else if (PersistentSettings.instance.isUseOptionChain()) {
                        QueryContractSubscription.launchOptionChain(subscription, activity, SecurityType.OPTIONS.getCode(), group);
                    } else {
                        QueryContractSubscription.launchWebAppCombo(subscription, activity, SecurityType.OPTIONS.getCode(), group);
                    }
                }
            } else {
                // Non-bag types: with the web-app feature on, an enabled options section that is
                // not a spread opens the options section.
                boolean webAppEnabled = FeaturesHelper.getInstance().isWebAppEnabled();
                if (webAppEnabled && data.isEnabled() && type == SecurityType.OPTIONS && (attributes == null || !attributes.isComboSpread())) {
                    QueryContractSubscription.launchOptionsSection(subscription, activity, data, group);
                } else {
                    Intent select;
                    int requestCode;
                    // Options or futures options with the web app on open a web-app combo built
                    // with the subscription's startup mode, under its own request code.
                    if (webAppEnabled && SecurityType.isOptionsOrFop(type)) {
                        ConidEx conidEx = new ConidEx(group.getConid(), group.getExchange());
                        OptionsUtils.OptionsParamsBuilder builder = OptionsUtils.OptionsParamsBuilder
                                .build(QueryContractSubscription.getStartupMode(subscription), conidEx, group.getSymbol(),
                                        QueryContractSubscription.regionOf(subscription, group), type, true);
                        select = WebAppComboActivity.getStartActivityIntent(activity, builder, false);
                        requestCode = ResultCodes.REQUEST_WEB_APP_COMBO;
                    } else {
                        // Otherwise the plain contract select screen receives the current
                        // quick-add mode and the intent counter.
                        select = new Intent(activity, ContractSelectActivity.class);

                        select.putExtra("zenralio.selectcontract.quick_add_to_watchlist",
                                QueryContractSubscription.getQuickAddMode(subscription));
                        select.putExtra("zenralio.intent.counter",
                                activity.getIntent().getIntExtra("zenralio.intent.counter", -1));
                        requestCode = ResultCodes.REQUEST_SELECT_CONTRACT;
                    }
                    // This path starts the activity directly, so the clearTop flag and
                    // pending-exit handling of startSelectActivity do not apply. The selector is
                    // reset and the launched flag is set only after the start call.
                    activity.startActivityForResult(select, requestCode);
                    QueryContractSubscription.getSelector(subscription).resetState();
                    QueryContractSubscription.updateLaunched(subscription, true);
                }
            }
        } else {
            subscription.logger().err("ContractSelect is called form activity=" + activity + "[" +
                    activity.getClass().getName() + "];");
        }
        QueryContractSubscription.getGroupLoadedState(subscription).finish();
    }
}
