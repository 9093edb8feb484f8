package zenralio.activity.contractdetails2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.app.R;
import zenralio.shared.activity.orders.OrderEntryActivity;
import zenralio.shared.util.BaseUIUtil;

import app.contracts2.ContractInfo;
import control.Record;
import marketdata.IntFlags;

/**
 * A contract details section of an order entry screen: a wrapper with the section's title row
 * (title, then a container for extra header views) above the section's own layout. The wrapper is
 * made and added to the container on the first getSectionView, then initViews runs.
 */
public abstract class BaseCdSectionWrapper {

    private final String m_sectionKey;
    private final ViewGroup m_container;
    private final OrderEntryActivity m_activity;
    private final ContractInfo m_contractInfo;
    private final int m_layoutId;
    private final String m_title;
    private final boolean m_fullHtml;
    private View m_sectionView;

    public BaseCdSectionWrapper(String sectionKey, ViewGroup container, OrderEntryActivity activity, ContractInfo contractInfo, int layoutId, String title) {
        this(sectionKey, container, activity, contractInfo, layoutId, title, false);
    }

    /** fullHtml: the title is HTML text. */
    public BaseCdSectionWrapper(String sectionKey, ViewGroup container, OrderEntryActivity activity, ContractInfo contractInfo, int layoutId,
                                String title, boolean fullHtml) {
        m_sectionKey = sectionKey;
        m_container = container;
        m_activity = activity;
        m_contractInfo = contractInfo;
        m_layoutId = layoutId;
        m_title = title;
        m_fullHtml = fullHtml;
    }

    public View getSectionView() {
        if (m_sectionView == null) {
            setupAdapter(m_contractInfo);
            m_sectionView = createContentView(m_sectionKey);
            m_container.addView(m_sectionView);
            initViews();
        }
        return m_sectionView;
    }

    /** The wrapper (tagged with tag) holding the title row and the section's layout. */
    public View createContentView(String tag) {
        LayoutInflater inflater = LayoutInflater.from(m_container.getContext());
        ViewGroup wrapper = (ViewGroup) inflater.inflate(R.layout.cd_section_wrapper, m_container, false);
        wrapper.setTag(tag);
        TextView title = wrapper.findViewById(R.id.sectionTitle);
        title.setText(m_fullHtml ? BaseUIUtil.fromHtml(m_title) : m_title);
        inflater.inflate(m_layoutId, (ViewGroup) wrapper.findViewById(R.id.sectionContent), true);
        return wrapper;
    }

    /** Looks up the section's views once its wrapper exists. */
    public void initViews() {
    }

    /** Makes the section's list adapter (before its views), from the section's contract; none by default. */
    public void setupAdapter(Object source) {
    }

    /** The record of the screen's contract changed. */
    public void updateRecord(Record record) {
    }

    /** The market data fields the section shows; none by default. */
    public IntFlags getSectionKey() {
        return new IntFlags();
    }

    /** The section's list changed: hasData, whether it has rows. */
    public void onDataChanged(boolean hasData) {
    }

    /** The screen the section is on. */
    public OrderEntryActivity getHost() {
        return m_activity;
    }

    public SectionHost getSectionHost() {
        return new SectionHost(m_activity);
    }

    /** The screen's subscription as its sections read it: the contract's record. */
    public interface HostSubscription {
        Record getValue();
    }

    /** The screen of a section as the section reads it. */
    public static class SectionHost {
        private final OrderEntryActivity m_host;

        SectionHost(OrderEntryActivity host) {
            m_host = host;
        }

        public Activity activity() {
            return m_host.getActivity();
        }

        /** The screen's contract: its live record, or its snapshot while no live one is there. */
        public HostSubscription getSubscription() {
            return m_host::getRecordOrSnapshot;
        }

        /** Whether the screen was opened from a contract's details (its intent carries the contract's data). */
        public boolean launchedFromContractDetails() {
            Activity a = activity();
            return a != null && a.getIntent() != null && a.getIntent().hasExtra("zenralio.contractdetails.data");
        }
    }
}
