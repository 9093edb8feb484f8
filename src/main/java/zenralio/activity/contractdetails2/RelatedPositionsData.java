package zenralio.activity.contractdetails2;

import java.util.ArrayList;
import java.util.List;

import app.contracts2.ConidEx;
import control.AppConfig;
import control.Record;
import strings.StringUtils;

/**
 * The list of a related-positions section: the contracts named by the record's snapshot tag (the
 * server's ";"-separated conid@exchange list of the account's positions related to the contract),
 * less the screen's own contract.
 */
public class RelatedPositionsData {

    private final List<RelatedPositionItem> m_items = new ArrayList<>();
    private String m_tag;
    private Runnable m_listener;

    /** Rebuilds the list when the tag changed; own is the screen's record (left out of the list). */
    public void update(String snapshotTag, Object own) {
        if (StringUtils.areEqual(snapshotTag, m_tag)) {
            return;
        }
        m_tag = snapshotTag;
        m_items.clear();
        String ownKey = own instanceof Record ? ((Record) own).conidExch() : null;
        for (String conidEx : snapshotTag == null ? new String[0] : snapshotTag.split(";")) {
            String key = conidEx.trim();
            if (!key.isEmpty() && !key.equals(ownKey)) {
                m_items.add(new RelatedPositionItem(AppConfig.instance().getRecord(new ConidEx(key))));
            }
        }
        if (m_listener != null) {
            m_listener.run();
        }
    }

    public int getCount() {
        return m_items.size();
    }

    public RelatedPositionItem getItem(int position) {
        return m_items.get(position);
    }

    /** Told after each change of the list (the section's adapter). */
    void setListener(Runnable listener) {
        m_listener = listener;
    }
}
