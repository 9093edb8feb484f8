package zenralio.shared.fyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import app.android.ServiceLocator;

import strings.StringUtils;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * The list part of an FYI screen: makes the table adapter over the subscription's model, shows it
 * in the screen's list view, and refreshes the feed. A notification the screen was asked for (its
 * id in "zenralio.fyi.log_id") is opened once its row arrives.
 */
public class BaseFyiListLogic {

    public static final String LOG_ID = "zenralio.fyi.log_id";

    private final FyiScreen m_provider;
    private BaseFyiTableModelAdapter m_adapter;
    private String m_idToOpen;
    private boolean m_openLatestUnread;

    public BaseFyiListLogic(FyiScreen provider) {
        m_provider = provider;
    }

    public FyiScreen provider() {
        return m_provider;
    }

    /** True when the extras ask for one notification. */
    public static boolean hasFyiRequest(Bundle extras) {
        return extras != null && StringUtils.isNotEmpty(extras.getString(LOG_ID));
    }

    /** The notification id the activity was started for, or null. */
    public static Object pendingFyi(Activity activity) {
        Intent intent = activity.getIntent();
        return intent != null && hasFyiRequest(intent.getExtras()) ? intent.getExtras().getString(LOG_ID) : null;
    }

    /** The intent of the notifications screen. */
    public static Intent createListIntent(Activity activity) {
        return new Intent(activity, ServiceLocator.getActivityRouter().getNotificationActivity());
    }

    public BaseFyiTableModelAdapter createAdapter(Activity activity, FyiListTableModel model) {
        return createTableModelAdapter(activity, model);
    }

    public BaseFyiTableModelAdapter createTableModelAdapter(Activity activity, FyiListTableModel model) {
        return new BaseFyiTableModelAdapter(activity, this, app.resources.ids.LayoutIds.fyiRow, new BaseFyiRowLogic(this), model);
    }

    /** The table adapter; made (and shown in the list view) on first use. */
    public BaseFyiTableModelAdapter adapter() {
        if (m_adapter == null) {
            final FyiListTableModel model = m_provider.subscription().getTableModel();
            m_adapter = createAdapter(m_provider.activity(), model);
            m_adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    openRequested();
                }
            });
            if (m_provider.listView() != null) {
                m_provider.listView().setAdapter(m_adapter);
            }
        }
        return m_adapter;
    }

    /** Asks for the feed again; the requested notification (if any) opens when it arrives. */
    public void refresh() {
        BaseFyiTableModelAdapter adapter = adapter();
        m_idToOpen = m_provider.fyiIdToExpand();
        m_openLatestUnread = adapter.isExpandLatestUnread();
        BaseSubscription s = m_provider.getSubscription();
        if (s instanceof BaseFyiListSubscription) {
            ((BaseFyiListSubscription) s).subscribeFeed();
        }
        openRequested();
    }

    void openRequested() {
        BaseFyiTableModelAdapter adapter = m_adapter;
        if (adapter == null) {
            return;
        }
        String id = m_idToOpen;
        BaseFyiTableModelAdapter.Origin origin = BaseFyiTableModelAdapter.Origin.REQUESTED_ID;
        if (id == null && m_openLatestUnread) {
            origin = BaseFyiTableModelAdapter.Origin.LATEST_UNREAD;
            for (Object o : adapter.getRows()) {
                FyiTableRow r = (FyiTableRow) o;
                if (r.isUnread()) {
                    id = r.id();
                    break;
                }
            }
        }
        if (id != null && adapter.getRow(id) != null) {
            m_idToOpen = null;
            m_openLatestUnread = false;
            m_provider.subscription().openDisclaimer(origin, id);
        }
    }
}
