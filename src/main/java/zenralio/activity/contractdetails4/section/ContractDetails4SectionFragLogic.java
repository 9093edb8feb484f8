package zenralio.activity.contractdetails4.section;

import android.os.Bundle;
import android.view.View;

import java.util.Collections;
import java.util.Map;

import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.activity.contractdetails.ContractDetailsSubscriptionManager;
import zenralio.activity.contractdetails4.ContractDetails4Fragment;
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor;

import control.Record;

/**
 * What a contract details section knows of its place: which section it is (from its arguments,
 * see ContractDetails4SectionDescriptor.prepareFragmentBundle) and, through its host, the
 * contract shown and the subscriptions of the other sections.
 */
public class ContractDetails4SectionFragLogic {
    private final Bundle m_args;
    private final ContractDetails4Fragment m_fragment;
    private final ContractDetails4SectionDescriptor m_section;
    private View m_view;

    public ContractDetails4SectionFragLogic(Bundle args, ContractDetails4Fragment fragment) {
        m_args = args != null ? args : new Bundle();
        m_fragment = fragment;
        m_section = ContractDetails4SectionDescriptor.fromBundle(m_args);
    }

    /** The section's view: tagged with its section, so the tab finds which section a view shows. */
    public void bindView(View view) {
        m_view = view;
        if (view != null) {
            view.setTag(m_section);
        }
    }

    /** The section's view was made. */
    public void onViewCreated(View view) {
        bindView(view);
    }

    /** The section's view is gone. */
    public void onDestroyView() {
        m_view = null;
    }

    /** The section is gone: it keeps no view. */
    public void onDestroy() {
        m_view = null;
    }

    public View sectionView() {
        return m_view;
    }

    public ContractDetails4SectionDescriptor sectionDescriptor() {
        return m_section;
    }

    public ContractDetails4SectionDescriptor getSectionDescriptor() {
        return m_section;
    }

    /** The key the section's subscription is registered under with the host. */
    public ContractDetails4SectionDescriptor sectionKey() {
        return m_section;
    }

    public ContractDetails4SectionDescriptor registrationKey() {
        return m_section;
    }

    /** The counter of the details screen that shows the section. */
    public int instanceId() {
        return m_args.getInt(ContractDetails4SectionDescriptor.INTENT_COUNTER, Integer.MAX_VALUE);
    }

    public int carouselIndex() {
        return m_args.getInt(ContractDetails4SectionDescriptor.CAROUSEL_INDEX, Integer.MAX_VALUE);
    }

    /** The details screen hosting the section (its activity), or null outside of one. */
    public ContractDetailsSubscriptionManager subscriptionManager() {
        android.app.Activity activity = m_fragment.getActivity();
        return activity instanceof ContractDetailsSubscriptionManager ? (ContractDetailsSubscriptionManager) activity : null;
    }

    /** The contract shown; throws when the section is not hosted by a details screen. */
    public ContractDetailsData getCdData() {
        ContractDetailsSubscriptionManager manager = subscriptionManager();
        if (manager == null) {
            throw new IllegalStateException("Contract details section outside of contract details: " + m_fragment);
        }
        return manager.contractDetailsData();
    }

    public ContractDetailsData contractDetailsData() {
        return getCdData();
    }

    public ContractDetailsData data() {
        return getCdData();
    }

    public Record record() {
        return getCdData().record();
    }

    /** The record whose fields the section's columns show. */
    public Record getColumnProvider() {
        return record();
    }

    public String conidExchange() {
        return record().getConidExch();
    }

    /** The user's choice of shown and hidden sections; empty when the host has none. */
    public Map sectionConfig() {
        ContractDetailsSubscriptionManager manager = subscriptionManager();
        Map config = manager != null ? manager.sectionConfig() : null;
        return config != null ? config : Collections.emptyMap();
    }
}
