package zenralio.impact.contractdetails3.sections;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import zenralio.activity.base.BaseFragment;
import zenralio.impact.contractdetails3.config.SectionDescriptor;
import zenralio.shared.activity.base.BaseSubscription;

import app.contracts.select.ContractSelectedParcelable;

import control.AppConfig;
import control.MktDataChangesSet;
import control.Record;
import control.RecordFlagsListener;

import g4.SectionContainer;

import h4.SectionLogic;

import marketdata.IntFlags;

import portfolio.PartFlags;

/**
 * Base of the native sections of the contract details screen ("3"). The section reads from its
 * arguments which section it is (SectionDescriptor, also its layout) and the contract it shows
 * (the "zenralio.contractdetails.data" extra); while the section is resumed it follows that
 * contract's record with the section's market data fields (mktDataFlags) and its portfolio data,
 * and hands each state of the record to updateUiFromRecord on the UI thread.
 */
public abstract class BaseContractDetailsFragment<T extends BaseSubscription> extends BaseFragment<T>
        implements ContractDetailsSection {

    private SectionLogic m_fragLogic;
    private SectionContainer m_container;
    private Record m_record;

    private final RecordFlagsListener m_recordListener = new RecordFlagsListener() {
        @Override
        public IntFlags intFlags() {
            IntFlags flags = mktDataFlags();
            return flags != null ? flags : new IntFlags();
        }

        @Override
        public PartFlags partFlags() {
            return new PartFlags();
        }

        @Override
        public void onRecordChanged(Record record, MktDataChangesSet changes) {
            runOnUiThread(() -> {
                if (getView() != null) {
                    updateUiFromRecord(record);
                }
            });
        }
    };

    /** The section reads its record itself (see the class comment); it has no subscription of its own. */
    @Override
    public T createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... extraArguments) {
        return null;
    }

    @Override
    public void onAttachGuarded(Context context) {
        super.onAttachGuarded(context);
        m_fragLogic = new SectionLogic(getArguments());
    }

    /** The section's layout from its descriptor, in the descriptor's wrapper when it has one; else an empty view. */
    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SectionDescriptor descriptor = sectionData();
        int layoutId = descriptor != null ? descriptor.layoutId() : Integer.MIN_VALUE;
        ViewGroup wrapper = ContractDetailsSection.createSectionWrapper(descriptor, inflater, container);
        ViewGroup parent = wrapper != null ? wrapper.findViewById(zenralio.app.R.id.cd_section) : null;
        View root = layoutId != Integer.MIN_VALUE
                ? inflater.inflate(layoutId, parent != null ? parent : container, false)
                : new FrameLayout(inflater.getContext());
        ContractDetailsSection.applyMargins(root, descriptor);
        if (parent != null) {
            parent.addView(root);
            return wrapper;
        }
        return root;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        Record record = contractRecord();
        if (record != null) {
            if (record.subscribeInternal(m_recordListener, true)) {
                AppConfig.current().refresh(record);
            }
            updateUiFromRecord(record);
        }
    }

    @Override
    public void onPauseGuarded() {
        Record record = m_record;
        if (record != null && record.unsubscribeKeepState(m_recordListener, true)) {
            AppConfig.current().refresh(record);
        }
        super.onPauseGuarded();
    }

    /** The record of the contract named by the arguments (null when they name none). */
    private Record contractRecord() {
        if (m_record == null) {
            Bundle args = getArguments();
            ContractSelectedParcelable contract = args != null ? ContractSelectedParcelable.fromBundle(args) : null;
            m_record = contract != null ? contract.toRecord() : null;
        }
        return m_record;
    }

    @Override
    public Record record() {
        return m_record;
    }

    @Override
    public SectionDescriptor sectionData() {
        return m_fragLogic != null ? m_fragLogic.descriptor() : null;
    }

    @Override
    public String sectionName() {
        SectionDescriptor descriptor = sectionData();
        return descriptor != null ? descriptor.name() : loggerName();
    }

    @Override
    public void setContainer(SectionContainer container) {
        m_container = container;
    }

    public SectionContainer container() {
        return m_container;
    }
}
