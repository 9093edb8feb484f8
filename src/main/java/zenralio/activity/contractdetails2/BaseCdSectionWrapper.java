package zenralio.activity.contractdetails2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.app.R;
import zenralio.shared.activity.orders.OrderEntryActivity;
import zenralio.shared.util.BaseUIUtil;

import app.contracts2.ContractInfo;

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
}
