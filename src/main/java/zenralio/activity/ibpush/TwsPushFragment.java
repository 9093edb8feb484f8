/*
 * Shows push messages from the subscription's PushModel in a list through a PushListAdapter, and a
 * tap on a row toggles whether it is expanded. When the fragment is recreated, the StateSaver
 * restores the list's viewport, and the key of the expanded row is saved so that row can be
 * expanded again. onCreateViewGuarded reads the expand-latest-unread argument.
 * onViewCreatedGuarded builds the adapter and may queue m_postBindTask. bindTable posts that task
 * only after the table is bound, because the row index it needs comes from the bound adapter.
 */
package zenralio.activity.ibpush;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.table.ScrollControlListView;
import zenralio.shared.ui.table.TableAdapter;
import zenralio.shared.ui.table.TaskFilter;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.StateSaver;
import zenralio.ui.table.TableListFragment;

import app.push.tws.TwsPushListSubscription;

import java.io.Serializable;

import pushlist.PushListAdapter;
import pushlist.PushModel;
import pushlist.PushRow;

import rows.EditableRow;

import org.json.JSONException;

import utils.Logger;

public class TwsPushFragment extends TableListFragment<TwsPushListSubscription> 
{
	/**
	 * Bundle key for the key of the expanded row; onSaveInstanceGuarded writes it and
	 * onViewCreatedGuarded reads it.
	 */
	public static final String 	TWS_PUSH_FRAGMENT_LAST_EXPANDED = "tws.push.fragment.last_expanded";
	
	/**
	 * Taken from the fragment arguments in onCreateViewGuarded, and used only when no expanded row
	 * was saved.
	 */
	private boolean				m_expandLatestUnreadMessage;
	/**
	 * One-shot task built in onViewCreatedGuarded; bindTable posts it once and then clears it, so
	 * a later rebind does not toggle the row again.
	 */
	private Runnable            m_postBindTask;
	private PushListAdapter 	m_adapter;
	private View 				m_contentView;
	private ScrollControlListView m_listView;
	/**
	 * Created for each new view in onViewCreatedGuarded, so it is null if state is saved before
	 * any view exists.
	 */
	private StateSaver 			m_viewPortRestoreLogic;

	@Override public TwsPushListSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... ctorArgs) { return new TwsPushListSubscription(key); }
	
	/**
	 * Static accessors, used by the item click listener to reach this fragment's adapter and list.
	 */
	public static PushListAdapter getAdapter(TwsPushFragment t)	{ return t.m_adapter; }
	public static ScrollControlListView getListView(TwsPushFragment t) { return t.m_listView; }

	@Override
	public TableAdapter adapter() {
		return m_adapter;
	}

	@Override
	public void bindTable() {
		super.bindTable();
		if (m_postBindTask != null) {
			// Posting runs the task on a later pass of the UI thread, after the bind that is in
			// progress has finished.
			m_listView.post(m_postBindTask);
			m_postBindTask = null;
		}
	}

	@Override
	public int listId() {
		return R.id.tws_push_list_view;
	}

	@Override public void onCreateGuarded(Bundle savedInstanceState) {
		Logger.trace("TwsPushFragment:onCreateGuarded");
	}
	
	@Override
	public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A list left from an earlier view means the table is still bound, so it is unbound before
		// a new layout is inflated.
		if ( m_listView != null ) {
			unbindTable();
		}
		// this will return this fragment's view
		m_contentView = inflater.inflate(R.layout.tws_push_list, container, false);
		Bundle ks = getArguments();
		// Missing arguments or a missing key both count as false.
		m_expandLatestUnreadMessage = ks != null && ks.getBoolean("zenralio.ib_push.expand_latest_unread", false);
		return m_contentView;
	}

	@Override
	public void onSaveInstanceGuarded(Bundle outState) {
		super.onSaveInstanceGuarded(outState);
		if( m_viewPortRestoreLogic != null ) {
			m_viewPortRestoreLogic.saveInstanceState(outState);
		}
		EditableRow row = m_adapter != null ? m_adapter.getExpandedRow() : null;
		// Only a row that is still expanded is recorded; with no adapter or no expanded row,
		// nothing is written.
		if ( row != null && row.isExpanded() ) {
			outState.putSerializable(TWS_PUSH_FRAGMENT_LAST_EXPANDED, ((PushRow) row).getKey());
		}
	}
    
	@Override
	public void onViewCreatedGuarded(View view,
			Bundle savedInstanceState) throws JSONException {
		super.onViewCreatedGuarded(view, savedInstanceState);
		m_listView = (ScrollControlListView) getList();
		m_viewPortRestoreLogic = new StateSaver(m_listView);
		m_viewPortRestoreLogic.restoreInstanceState(savedInstanceState);
		// With no saved state (a fresh start), the viewport falls back to what the launching
		// intent carries.
		if( savedInstanceState == null ) {
			m_viewPortRestoreLogic.restoreFromIntent(getActivity().getIntent());
		}
		// The adapter and expandLatestUnread use the same model instance.
		final PushModel model = getOrCreateSubscription().getModel();
		m_adapter = new PushListAdapter(getActivity(), model);
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(m_listItemClick);
		BaseUIUtil.applyListEmptyViewFromView(m_contentView, m_listView, m_adapter);
		
		// A saved expanded row takes priority, so the expand-latest-unread argument applies only
		// when nothing was saved.
		final Serializable pushRowExpanded = savedInstanceState != null ? savedInstanceState.getSerializable(TWS_PUSH_FRAGMENT_LAST_EXPANDED) : null;
		if( pushRowExpanded != null ) {
			m_postBindTask = new Runnable() {
				@Override
				public void run() {
					// re-expand the previously expanded row once the table is bound
					int id = m_adapter.indexOfRow( new TaskFilter<PushRow>(){
						@Override public boolean accept(PushRow row) {
							return row.getKey().equals(pushRowExpanded);
						}});
					// indexOfRow gives a negative index when no row has the saved key, and then
					// nothing is expanded or scrolled.
					if( id >= 0 )
					{
						// The row is toggled before the list scrolls, so the list moves to the row
						// in its expanded state.
						m_adapter.toggleRow(id);
						m_listView.scrollToRow(id);
					}
				}
			};
		} else if( m_expandLatestUnreadMessage ) {
			model.expandLatestUnread(true);
		}
	}

	private AdapterView.OnItemClickListener m_listItemClick = new AdapterView.OnItemClickListener() {

		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			PushRow row = (PushRow) getAdapter(TwsPushFragment.this).getRows().get(position);
			// Null entries and separator rows cannot expand; they are only logged.
			if ( row == null || row.isSeparator() ) {
				Logger.error("TwsPushFragment: unknown row type" + row);
			} else {
				getAdapter(TwsPushFragment.this).toggleRow(position);
			}
		}

	};	

}
