package zenralio.activity.contractdetails2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.activity.melneno.WebDrivenView;
import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;

import app.contracts2.ContractInfo;

import melneno.WebAppType;

/**
 * A section of the contract details screen (a view in the screen's section container): a title row
 * with a container for extra header views, above the section's content, which shows only while the
 * section is expanded. A web-app section shows its page in a {@link WebDrivenView} in its content.
 */
public abstract class ContractDetailsSection {

    private final String m_sectionId;
    private final ViewGroup m_container;
    private final ContractDetailsHost m_host;
    private View m_root;
    private boolean m_expanded;

    public ContractDetailsSection(String sectionId, ViewGroup container, ContractDetailsHost host, ContractInfo contract,
                                  int style, String displayOption) {
        m_sectionId = sectionId;
        m_container = container;
        m_host = host;
    }

    /** The kind of web app the section shows; null for a section that is no web app. */
    public WebAppType webAppType() {
        return null;
    }

    /** The contract's id became known (null: the contract has none). */
    public abstract void onConidUpdate(Integer conid);

    /** The section's data arrived. */
    public abstract void onData(Object data);

    /** Makes the section's view (title row and content, tagged with the section id) and adds it to the container. */
    public View createHeader(String headerTitle) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(m_container.getContext()).inflate(R.layout.cd_section_wrapper, m_container, false);
        root.setTag(m_sectionId);
        ((TextView) root.findViewById(R.id.sectionTitle)).setText(headerTitle);
        BaseUIUtil.setVisibleOrGone(root.findViewById(R.id.sectionContent), m_expanded);
        m_container.addView(root);
        m_root = root;
        return root;
    }

    /** The user expanded (true) or collapsed the section: its content shows only while expanded. */
    public void onLoadTriggered(boolean triggerLoad) {
        m_expanded = triggerLoad;
        if (m_root != null) {
            BaseUIUtil.setVisibleOrGone(m_root.findViewById(R.id.sectionContent), triggerLoad);
        }
    }

    public boolean isExpanded() {
        return m_expanded;
    }

    public ContractDetailsHost contractDetailsHost() {
        return m_host;
    }

    /** The view showing the section's web page (in the section's content), or null. */
    public WebDrivenView webDrivenView() {
        if (m_root == null) {
            return null;
        }
        ViewGroup content = m_root.findViewById(R.id.sectionContent);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebDrivenView) {
                return (WebDrivenView) content.getChildAt(i);
            }
        }
        return null;
    }
}
