/*
 * Hosts the sections of one contract-details tab as child fragments and keeps them in step with
 * the contract record. The tab descriptor is read from the "tab_key" argument on attach.
 * onCreateGuarded then resolves the section list from it, and each record update adds, in one
 * transaction, any allowed section fragment that is not yet present. A local
 * "bottomSheetHeightChanged" broadcast sets the bottom margin of the sections container; it is
 * registered on create and unregistered on destroy. Dialog, back-press and account-selection
 * events are passed down to the child section fragments.
 */
package zenralio.activity.contractdetails4;

import account.Account;
import account.AccountSelectionListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import zenralio.activity.contractdetails4.config.ContractDetails4TabDescriptor;
import zenralio.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.util.TradingUtils;

import control.MktDataChangesSet;
import control.Record;

import app.resources.AndroidResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import app.contractdetails.ContractDetails4SectionSubscription;

import org.json.JSONException;

import zenralio.shared.activity.orders.AccountSelector;

import utils.MarginPair;

import strings.StringUtils;

/**
 * Subclasses can swap the inflated layout through getLayout and turn dividers off through
 * showDividers. The subscription key is made distinct per tab by appending the tab code.
 */
public class ContractDetails4TabFragment extends ContractDetails4BaseFragment<ContractDetails4SectionSubscription> implements AccountSelectionListener {
    /**
     * Looked up lazily in updateBottomMargin and cleared in onDestroyViewGuarded, so no view from
     * a destroyed hierarchy is kept.
     */
    private ViewGroup m_allSectionsContainer;
    /**
     * False until the first record update has built the sections. It is reset in onCreateGuarded,
     * so a recreated fragment always runs one building pass.
     */
    private boolean m_sectionUpdated;
    /**
     * Exchange map keys of the last record that triggered a building pass; a different value
     * triggers another pass.
     */
    private String m_allowedSections;
    private ContractDetails4TabDescriptor m_tabDescriptor;
    /**
     * Null until onCreateGuarded resolves it; code that reads it checks for null first.
     */
    @Nullable private List<ContractDetails4SectionDescriptor> m_sections;
    private final BroadcastReceiver m_bottomSheetBroadCastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // With no intent or no extras the height is null. If extras exist but lack the key,
            // Bundle.getInt yields 0.
            Integer heightValue = intent != null && intent.getExtras() != null ? intent.getExtras().getInt("heightValue") : null;
            applyBottomSheetHeight(ContractDetails4TabFragment.this, heightValue);
        }
    };

    /**
     * Only allowed subscriber sections that already exist as ContractDetails4Fragment children
     * under their tag receive the record; sections not yet added are skipped. Does nothing while
     * the tab descriptor is unset.
     */
    public void notifyContractDetailsSubscribers(@NonNull Record contractDetails) {
        if (m_tabDescriptor != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            m_tabDescriptor.contractDetailsSubscribers(fragmentLogic().sectionConfig())
                    .filter(sectionDescriptor -> sectionDescriptor.sectionAllowed(contractDetails, m_tabDescriptor))
                    .map(sectionDescriptor -> fragmentManager.findFragmentByTag(sectionDescriptor.fragmentTag()))
                    .filter(f -> f instanceof ContractDetails4Fragment)
                    .forEach(f -> ((ContractDetails4Fragment) f).updateContractDetails(contractDetails))
            ;
        }
    }

    @Override public ContractDetails4SectionSubscription createSubscriptionImpl(BaseSubscription.SubscriptionKey key, ContractDetails4SectionFragLogic fragLogic, ContractDetailsData contractDetailsData, Object... subscrArgs) {
        // The extra subscription args are ignored; the subscription is always marked as belonging
        // to the tab container.
        return new ContractDetails4SectionSubscription(key, fragLogic, contractDetailsData, ContractDetails4SectionDescriptor.TAB_CONTAINER);
    }

    @Override public void onAttach(@NonNull Context context) {
        // Set before super.onAttach, so createSubscriptionKeyImpl, which dereferences it, finds it
        // set if the base class calls it while attaching. requireArguments throws when the
        // fragment has no arguments.
        m_tabDescriptor = ContractDetails4TabDescriptor.valueOf(requireArguments().getString("tab_key"));
        super.onAttach(context);
    }

    @Override public void onCreateGuarded(@Nullable Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        // Resolved once per creation; both updateFromRecordUi and collectSectionFragments work
        // from this list.
        m_sections = m_tabDescriptor.getSections(fragmentLogic().sectionConfig());
        m_sectionUpdated = false;
        Context context = getContext();
        // Registered only when a context is available, matching the null-checked unregister in
        // onDestroy.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).
                    registerReceiver(m_bottomSheetBroadCastReceiver, new IntentFilter("bottomSheetHeightChanged"));
        }
    }

    @Override public View onCreateViewGuarded(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment framework attaches the returned view itself.
        View viewRoot = inflater.inflate(getLayout(), container, false);
        // Requires sections_container to be a LinearLayout. SHOW_DIVIDER_MIDDLE draws dividers
        // only between sections, never above the first or below the last.
        if (showDividers()) {
            LinearLayout allSectionsContainer = viewRoot.findViewById(R.id.sections_container);
            allSectionsContainer.setDividerDrawable(AppCompatResources.getDrawable(viewRoot.getContext(), R.drawable.contract_details_4_sections_divider));
            allSectionsContainer.setDividerPadding(AndroidResources.getDimensionPixels(R.dimen.contract_details_4_divider_padding));
            allSectionsContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }
        return viewRoot;
    }

    @Override public void onViewCreatedGuarded(@NonNull View view, @Nullable Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // Applies the current height once the view exists. Broadcasts received earlier found no
        // container, and updateBottomMargin skipped them.
        updateBottomMargin(bottomSheetHeight());
    }

    /**
     * Only updateBottomMargin looks up this id. Dividers and section transactions use
     * R.id.sections_container directly, so overriding it changes only which view gets the margin.
     */
    public int allSectionsContainerId() {
        return R.id.sections_container;
    }

    @Override public void onDestroyViewGuarded() {
        m_allSectionsContainer = null;
        super.onDestroyViewGuarded();
    }

    @Override public void onDestroy() {
        Context context = getContext();
        if (context != null) {
            // Mirrors registration in onCreateGuarded. Broadcasts arriving between view
            // destruction and onDestroy find no container and do nothing.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(m_bottomSheetBroadCastReceiver);
        }
        super.onDestroy();
    }

    @Override public void updateFromRecordUi(@NonNull Record contractDetails, @NonNull MktDataChangesSet changes) {
        // The exchange map keys act as the fingerprint that decides whether section availability
        // may have changed.
        String allowedSections = contractDetails.getExchangeMapKeys();
        // Runs on the first update and again whenever the key string differs from the stored one.
        // Later updates with identical keys skip all fragment work.
        if (!isDestroyed() &&
                (!m_sectionUpdated /*first call*/ || !StringUtils.areEqual(allowedSections, m_allowedSections))) /*allowedSections changed*/ {
            m_sectionUpdated = true;
            m_allowedSections = allowedSections;
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Local copies let this null check cover the values the lambdas below use.
            Collection<ContractDetails4SectionDescriptor> sections = m_sections;
            ContractDetails4TabDescriptor tabDescriptor = m_tabDescriptor;
            if (sections != null && tabDescriptor != null) {
                // Sections are only ever added here: one allowed earlier stays even when later
                // keys no longer allow it.
                sections.stream()
                        .filter(sectionDescriptor -> sectionDescriptor.sectionAllowed(contractDetails, tabDescriptor))
                        .forEach(sectionDescriptor -> {
                            String fragmentTag = sectionDescriptor.fragmentTag();
                            Fragment sectionFragment = fragmentManager.findFragmentByTag(fragmentTag);
                            // An existing fragment under the tag, such as one restored after
                            // recreation, is reused unchanged, so each section is added at most
                            // once.
                            if (sectionFragment == null) {
                                sectionFragment = sectionDescriptor.createFragment();
                                // A missing counter or carousel-index argument is passed on as
                                // Integer.MAX_VALUE.
                                Bundle args = ContractDetails4SectionDescriptor.prepareFragmentBundle(sectionDescriptor, contractDetails,
                                        fragmentLogic().sectionConfig(), ContractDetails4SectionDescriptor.SectionPosition.MAIN,
                                        requireArguments().getInt("zenralio.intent.counter", Integer.MAX_VALUE),
                                        requireArguments().getInt("zenralio.activity.contractdetails4.carousel_idx", Integer.MAX_VALUE));
                                sectionFragment.setArguments(args);
                                if (sectionFragment instanceof zenralio.impact.contractdetails3.sections.web.ContractDetails3MonoWebappFragment) {
                                    // the mono section's subscription is made with its record (the widgets of its page)
                                    ((zenralio.impact.contractdetails3.sections.web.ContractDetails3MonoWebappFragment) sectionFragment).updateUiFromRecord(contractDetails);
                                }
                                // Added in section-list order, which becomes the order of the
                                // children in the container.
                                transaction.add(R.id.sections_container, sectionFragment, fragmentTag);
                            }
                        });
            }
            // commitNow runs synchronously, so the new children can be found by tag as soon as
            // this returns. An empty transaction is skipped.
            if (!transaction.isEmpty()) {
                transaction.commitNow();
            }
        }
    }

    /**
     * Entry point used by the broadcast receiver. A null height is passed on to applyMargins
     * unchanged.
     */
    public static void applyBottomSheetHeight(ContractDetails4TabFragment tab, Integer heightValue) {
        tab.updateBottomMargin(heightValue);
    }

    private void updateBottomMargin(Integer heightValue) {
        if (m_allSectionsContainer == null) {
            View containerView = findViewById(allSectionsContainerId());
            if (containerView instanceof ViewGroup) {
                m_allSectionsContainer = (ViewGroup) containerView;
            }
        }
        ViewGroup container = m_allSectionsContainer;
        if (container != null) {
            // Only the second pair carries a value, the broadcast height. Layout is re-requested
            // only when applyMargins returns true.
            if (TradingUtils.applyMargins(container, new MarginPair(null, null), new MarginPair(null, heightValue))) {
                container.requestLayout();
            }
        }
    }

    public boolean showDividers() {
        return true;
    }

    public int getLayout() {
        return R.layout.contract_details_4_tab;
    }

    @Override public String loggerName() {
        return "ContractDetails4TabFragment";
    }

    @Override public BaseSubscription.SubscriptionKey createSubscriptionKeyImpl(String fragmentClassName, BaseSubscription.SubscriptionKey parentSubscrKey, int carouselIndex) {
        // Appending the tab code keeps keys distinct between tabs of the same fragment class. It
        // dereferences m_tabDescriptor, so it must not run before onAttach has set it.
        return super.createSubscriptionKeyImpl(fragmentClassName + '_' + m_tabDescriptor.code(), parentSubscrKey, carouselIndex);
    }

    /**
     * Returns, in section-list order, the section fragments that are present and implement
     * BaseActivityCallbacks. The list is empty when m_sections is null or no section has been
     * added.
     */
    private List<BaseActivityCallbacks> collectSectionFragments() {
        List<BaseActivityCallbacks> result = new ArrayList<>();
        FragmentManager manager = getChildFragmentManager();
        Collection<ContractDetails4SectionDescriptor> sections = m_sections;
        if (sections != null) {
            result = sections.stream()
                    .map(ContractDetails4SectionDescriptor::fragmentTag)
                    .map(manager::findFragmentByTag)
                    .filter(f -> f instanceof BaseActivityCallbacks)
                    .map(f -> (BaseActivityCallbacks) f)
                    .collect(Collectors.toList());
        }
        return result;
    }

    // begin AccountSelectionListener
    @Override public void accountSelected(Account account) {
        // update children fragments
        AccountSelector.notifyAccountSelected(getChildFragmentManager(), account);
    }
    // end AccountSelectionListener

    // begin BaseActivityCallbacks
    @Override public Dialog onCreateDialog(int id, Bundle data, Activity currentActivity) {
        // The first section that returns a non-null dialog wins; if none does, the base class
        // handles the id.
        for (BaseActivityCallbacks sectionFragment : collectSectionFragments()) {
            Dialog dialog = sectionFragment.onCreateDialog(id, data, currentActivity);
            if (dialog != null) {
                return dialog;
            }
        }
        return super.onCreateDialog(id, data, currentActivity);
    }
    @Override public boolean onPrepareDialog(int id, Dialog dialog, Bundle data) {
        // Stops at the first section that reports it prepared the dialog; otherwise defers to the
        // base class.
        for (BaseActivityCallbacks sectionFragment : collectSectionFragments()) {
            if (sectionFragment.onPrepareDialog(id, dialog, data)) {
                return true;
            }
        }
        return super.onPrepareDialog(id, dialog, data);
    }
    // end BaseActivityCallbacks

    @Override public boolean onBackPressed() {
        // Only visible child fragments get the press, and the first that consumes it ends the
        // loop. If none does, the tab returns false without consulting the base class.
        for (ContractDetails4Fragment child : ContractDetails4Fragment.findFragments(getChildFragmentManager(), Fragment::isVisible)) {
            if (child.onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
