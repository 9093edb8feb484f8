/*
 * Shows the FYI notification list in a table fragment and serves it, as an FyiScreen, to a list
 * logic object made by the subclass. onCreateViewGuarded inflates the layout and reads the launch
 * arguments. onViewCreatedGuarded finds the list, restores its scroll position and builds the
 * logic. onResumeGuarded gives the adapter the expand flag, refreshes, and restores the viewport
 * once layout is done. A requested FYI log id and the expand flag come from arguments or an update
 * bundle; one refresh uses them, and then they are cleared. Static helpers give other classes
 * access to the private logic, the state saver and the id handling.
 */
package zenralio.activity.fyi;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenralio.app.R;
import zenralio.shared.activity.base.RoRwSwitchLogic2;
import zenralio.shared.fyi.BaseFyiListLogic;
import zenralio.shared.fyi.FyiScreen;
import zenralio.shared.ui.table.FyiListAdapter;
import zenralio.shared.ui.table.ScrollControlListView;
import zenralio.shared.util.ContextAction;
import zenralio.shared.util.StateSaver;
import zenralio.ui.table.TableListFragment;

import strings.StringUtils;

import utils.Logger;

public abstract class BaseFyiFragment<T extends FyiSubscription> extends TableListFragment<T> implements FyiScreen {

    private ScrollControlListView m_listView;
    private View m_contentView;
    private BaseFyiListLogic m_logic;
    /**
     * Log id of the FYI to expand, taken from "zenralio.fyi.log_id"; the logic reads it through
     * fyiIdToExpand, and it is null again after each refresh.
     */
    private String m_fyiLogIdToOpen;
    /**
     * Whether the adapter should expand the newest unread item; it is read from the arguments on a
     * fresh start and reset to false after the next refresh.
     */
    private boolean m_expandLatestUnreadFyi;
    /**
     * Saves and restores the list's scroll position, both in the instance-state bundle and in the
     * activity's intent.
     */
    private StateSaver m_viewPortRestoreLogic;
    /**
     * Called once in each onViewCreatedGuarded, after the list view and the subscription exist.
     */
    public abstract BaseFyiListLogic createListLogic();

    private void clearInitialVariables() {
        m_fyiLogIdToOpen = null;
        m_expandLatestUnreadFyi = false;
    }

    @Override
    public View contentView() {
        return m_contentView;
    }

    @Override
    public FyiSubscription subscription() {
        return getSubscription();
    }

    @Override
    public void startFullAuthenticationIfNeeded(ContextAction action) {
        RoRwSwitchLogic2.startWithListener(getActivity(), action);
    }

    @Override
    public void updateArrived(final Bundle extras) {
        // The id from the update is set just before the refresh so the logic sees it, then cleared
        // so a later refresh does not open the same item again.
        new Runnable() {
            @Override
            public void run() {
                extractRequestedFyiId(extras);
                if (m_logic != null) {
                    m_logic.refresh();
                }
                clearInitialVariables();
            }
        }.run();
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is created again, the old list is still bound to the table, so it is
        // unbound before the new layout replaces it.
        if (m_listView != null) {
            unbindTable();
        }
        m_contentView = inflater.inflate(R.layout.fyi_list, container, false);
        // When the saved state carries the flag that onSaveInstanceGuarded writes, the launch
        // arguments are skipped, so re-creation neither reopens the requested item nor expands
        // again.
        if (savedInstanceState == null || ! savedInstanceState.getBoolean(BaseNotificationFragment.CLEAR_INPUT_INTENT, false)) {
            extractRequestedFyiId(getArguments());
            m_expandLatestUnreadFyi = getArguments().getBoolean("zenralio.fyi.expand_latest_unread", false);
        }
        return m_contentView;
    }

    @Override
    public void onResumeGuarded() {
        // Set before super's resume so the adapter already has the flag when it resumes.
        m_logic.adapter().setExpandLatestUnread(m_expandLatestUnreadFyi);
        super.onResumeGuarded();
        m_logic.adapter().resume();
        // Posting delays the restore until the list has run its pending layout; the position is
        // read from the fragment arguments.
        m_listView.post(new Runnable() {
            @Override
            public void run() {
                m_viewPortRestoreLogic.restore(getArguments());
            }
        });

        if (m_logic != null) {
            m_logic.refresh();
        }
        clearInitialVariables();
    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        super.onSaveInstanceGuarded(outState);
        if (m_viewPortRestoreLogic != null) {
            m_viewPortRestoreLogic.save(outState);
            m_viewPortRestoreLogic.saveToIntent(getActivity().getIntent());
        }
        // Marks the bundle so the re-created view skips the launch arguments.
        outState.putBoolean(BaseNotificationFragment.CLEAR_INPUT_INTENT, true);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {

        m_listView = (ScrollControlListView) getList();
        // A new saver is bound to each new list view; on a first start the bundle passed to
        // restore is null.
        m_viewPortRestoreLogic = new StateSaver(m_listView);
        m_viewPortRestoreLogic.restore(savedInstanceState);
        // Makes sure the subscription exists before createListLogic, which can reach it through
        // subscription().
        getOrCreateSubscription();
        m_logic = createListLogic();
    }

    @Override
    public FyiListAdapter adapter() {
        return m_logic.adapter();
    }

    @Override
    public Activity activity() {
        return getActivity();
    }

    @Override
    public int listId() {
        return R.id.fyi_list_view;
    }

    @Override
    public ScrollControlListView listView() {
        return m_listView;
    }

    @Override
    public String fyiIdToExpand() {
        return m_fyiLogIdToOpen;
    }

    /**
     * A null bundle or a missing key leaves the id null; a non-empty id is logged.
     */
    private void extractRequestedFyiId(Bundle args) {
        m_fyiLogIdToOpen = args != null ? args.getString("zenralio.fyi.log_id") : null;
        if (StringUtils.isNotEmpty(m_fyiLogIdToOpen)) {
            Logger.log("FyiActivity: requested to load FYI #" + m_fyiLogIdToOpen, true);
        }
    }

    /**
     * Static accessors that let package code reach this fragment's private logic and state.
     */
    public static BaseFyiListLogic getListLogic(BaseFyiFragment m_fragment) {
        return m_fragment.m_logic;
    }

    public static StateSaver getViewPortRestoreLogic(BaseFyiFragment m_fragment) {

        return m_fragment.m_viewPortRestoreLogic;
    }

    public static void resetInitialVariables(BaseFyiFragment m_fragment) {
        m_fragment.clearInitialVariables();
    }

    public static void extractRequestedFyiIdFrom(BaseFyiFragment m_fragment, Bundle args) {
        m_fragment.extractRequestedFyiId(args);
    }
}
