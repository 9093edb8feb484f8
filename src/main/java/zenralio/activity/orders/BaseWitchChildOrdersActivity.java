/*
 * Base for activities that list an account's live orders as child orders beneath their own
 * content. initOrdersList creates one LiveOrdersAdapter, registers it as the controller's listener
 * and binds it to the table list. updateContactOrders then resizes the list and shows the orders
 * label only while rows exist. Tapping a row opens the order-edit screen, but only for orders with
 * a conidExch whose status is cancellable.
 */
package zenralio.activity.orders;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.activity.orders.ContactOrdersListener;
import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.ui.table.FyiListAdapter;
import zenralio.shared.util.BaseUIUtil;
import zenralio.ui.table.TableListActivity;

import orderlist.LiveOrdersAdapter;

import liveorders.LiveOrderRow;
import liveorders.LiveOrdersController;

import app.resources.AndroidResources;

import orders.OrderEntry;

import utils.Logger;

import strings.StringUtils;

/**
 *
 *	Lists Live Orders as child Orders
 *
 *    1. call initOrders() from your onCreateGuarded()
 *    2. call initOrdersList() when you receive the liveOrders object
 *    3. override updateOrdersTableHeight() to update any customized footer
 */
public abstract class BaseWitchChildOrdersActivity<T extends BaseSubscription, U extends BaseActivityCallbacks>
	extends TableListActivity<T, U> implements ContactOrdersListener {

	/**
	 * Null until initOrdersList runs, so adapter() and hasChildOrders can see null before then.
	 */
	private LiveOrdersAdapter m_ordersAdapter;
	private View m_ordersLabel;

	@Override
	public FyiListAdapter adapter() {
		return m_ordersAdapter;
	}

	public abstract void childNavigation(boolean forward);

	public void onLiveOrderClick(LiveOrderRow order)
	{
		final OrderEntry o = order.order();

		// Without conidExch the order cannot be opened, so the user gets a short toast instead.
		if (StringUtils.isNull(o.conidExch())) {
			Logger.log("Click on order without conidExch: " + o);
			Toast.makeText(this, AndroidResources.getString(R.string.NOT_ENOUGH_DATA_DISPLAY_ORDER), Toast.LENGTH_SHORT).show();
			return;
		}

		// Orders whose status is not cancellable are ignored silently.
		if (OrderUtils.isCancellable(o.status())) {
			openOrderEditActivity(o, null);
		}
	}

	public void openOrderEditActivity(final OrderEntry entry, final Double initialTif) {
		final Intent intent = BaseOrderEditFragment.getStartIntent(this, entry, true, initialTif);
		// The edit intent is launched through roRwSwitchLogic rather than started directly.
		roRwSwitchLogic().launch(intent);
	}

	private final AdapterView.OnItemClickListener m_ordersListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView adapterView, View view, int position, long id) {
			// Reads the adapter through the static accessor because this anonymous listener lives
			// inside the activity.
			final LiveOrderRow order = (LiveOrderRow) getOrdersAdapter(BaseWitchChildOrdersActivity.this).getItem(position);
			onLiveOrderClick(order);
		}
	};

	public boolean hasChildOrders() {
		return (m_ordersAdapter != null && m_ordersAdapter.getCount() > 0);
	}

	/**
	 * call super.initOrders() from your on onCreateGuarded()
	 */
	public void initOrders() {

		// The label lookup happens only once, so later calls reuse the cached view.
		if (m_ordersLabel == null)
			m_ordersLabel = findViewById(R.id.orders_label);

	}

	/*
	 * Creates the orders adapter once, registers it with the live orders and binds it to the list.
	 */
	public void initOrdersList(final LiveOrdersController liveOrders) {

		// Guarded by the null check, so later calls are ignored, even with a different controller.
		if (m_ordersAdapter == null) {
			m_ordersAdapter = new LiveOrdersAdapter(this,liveOrders,this);
			liveOrders.setListener(m_ordersAdapter);
			final ListView list = getList();
			list.setAdapter(m_ordersAdapter);
			list.setOnItemClickListener(m_ordersListItemClick);
			m_ordersAdapter.notifyDataSetChanged();
			bindTable();
		}

	}

	@Override
	public void updateContactOrders() {
		// Each change notification from the live orders recalculates the list height.
		updateOrdersTableHeight();
	}

	/**
	 * Override this method to update any customized footer that you have in your specifc page.
	 */
	public void updateOrdersTableHeight() {
		// The list is resized to its rows. The label is shown only when at least one order exists,
		// and hidden while the adapter is still null.
		BaseUIUtil.updateListHeight(m_ordersAdapter, getList(), true);
		boolean hasOrders = hasChildOrders();
		BaseUIUtil.setVisible(m_ordersLabel, hasOrders);
	}


	public View ordersLabel() {
		return m_ordersLabel;
	}

	public static LiveOrdersAdapter getOrdersAdapter(final BaseWitchChildOrdersActivity activity) {
		return activity.m_ordersAdapter;
	}

}
