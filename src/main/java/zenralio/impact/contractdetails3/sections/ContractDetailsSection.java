package zenralio.impact.contractdetails3.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import account.Account;

import zenralio.app.R;
import zenralio.impact.contractdetails3.config.SectionDescriptor;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.TradingUtils;

import control.Record;

import g4.SectionContainer;

import marketdata.IntFlags;

import utils.MarginPair;

/**
 * Implemented by fragments that form a section of the contract details screen.
 * Depending on the section data a section may be placed in its own container
 * inflated from the contract_details_3_section_wrapper layout.
 */
public interface ContractDetailsSection {

    /**
     * Inflates a wrapper only for a wrapped descriptor, with attachToRoot false, so the caller
     * attaches it. Returns null for a null or unwrapped descriptor, and the caller then uses its
     * own view directly.
     */
    static ViewGroup createSectionWrapper(SectionDescriptor descriptor, LayoutInflater inflater, ViewGroup rootView) {
        ViewGroup wrapperView = null;
        if(descriptor == null) return null;

        if (descriptor.isWrapped()) {
            wrapperView = (ViewGroup)inflater.inflate(R.layout.contract_details_3_section_wrapper, rootView, false);
            BaseUIUtil.setVisibleOrGone(wrapperView.findViewById(R.id.bottom_divider), descriptor.isWrapped());
        }

        return wrapperView;
    }

    /**
     * Does nothing for a null descriptor. The top margin in the pair comes from the descriptor.
     */
    static void applyMargins(View viewToApplyMarginTo, SectionDescriptor descriptor) {
        if(descriptor != null)
            TradingUtils.applyMargins(viewToApplyMarginTo, descriptor.margins(), new MarginPair(descriptor.topMargin(), -1));
    }

    /**
     *
     * @return Section data (title, link, layout, etc) containing object. May be null.
     */
    SectionDescriptor sectionData();

    /**
     * Provide an instance of section name
     *
     * @return an instance of section's name
     */
    String sectionName();


    /**
     * Sets the container the section is added to.
     *
     * @param container Activity container section is being added to.
     */
    void setContainer(SectionContainer container);

    /**
     * Notification about underlying contract record updated.
     */
    default void updateFromUnderlyingRecordUi(Record underlyingRecord) {}

    /**
     * @return Subscription associated with the section
     */
    BaseSubscription getSubscription();

    /**
     * @see #getSubscription()
     * @param updatedAccount
     */
    default void onAccountChanged(Account updatedAccount) {};

    /**
     * @return null by default (no record)
     */
    default Record record() { return null; }

    /**
     * @return null by default
     */
    default IntFlags mktDataFlags() { return null; }

    /**
     * @return null by default
     */
    default IntFlags underlyingMktDataFlags() { return null; }

    /**
     *
     * @param record Section's contract instance(Default method implementation does
     *               nothing with passed record. Override it to process record).
     */
    default void updateUiFromRecord(Record record) {}

    /**
     * Sections may be shown by default. Overrides return false when their data cannot be
     * displayed.
     */
    default boolean canBeVisible() { return true; }

    /**
     * By default the message is dropped. Web app sections forward it to their web app.
     */
    default void sendMessageToWebApp(String msg) {}
}
