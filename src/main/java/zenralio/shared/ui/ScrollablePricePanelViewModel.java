package zenralio.shared.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zenralio.shared.activity.combo.ComboState;
import zenralio.shared.ui.component.Chevron;
import zenralio.shared.ui.component.ChevronView;
import zenralio.shared.util.BaseUIUtil;

import com.google.android.material.appbar.AppBarLayout;

import control.Record;

import app.resources.ids.ViewIds;

import java.util.ArrayList;
import java.util.List;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import control.RecordListener;

import q7.ExitStrategyController;

import utils.Logger;

/**
 * View model of a price header above a scrollable market data list.
 * <p>
 * The header stays expanded while the app bar's vertical offset is {@code 0}. Clicking the header
 * or an item of the list expands or collapses the app bar.
 */
public class ScrollablePricePanelViewModel extends RecordViewBinder implements RecordListener {
	/**
	 * Fields the header always shows; they are used alone when the adapter has no selected fields,
	 * otherwise merged with those fields.
	 */
	public static final IntFlags DEFAULT_FIELDS;

	public final AppBarLayout appBar;
	public final ChevronView chevron;

	public final MarketDataAdapter adapter;
	public final RecyclerView recycler;
	public final List<ExpansionListener> listeners = new ArrayList<>(2);

	public final TextView nameView;
	public final TextView lastView;
	public final TextView changeView;

	public final TextView highView;
	public final TextView lowView;

	public final int collapsedHeight;
	/**
	 * Starts true to match an app bar at offset 0; only OffsetChangedListener flips it.
	 */
	public boolean expanded = true;

	static {
		DEFAULT_FIELDS = new IntFlags(
				ColumnIds.NAME,
				ColumnIds.LAST,
				ColumnIds.CHANGE,
				ColumnIds.HIGH,
				ColumnIds.LOW);
	}

	/**
	 * Snapshot taken by getScrollState and applied by restoreScrollState.
	 */
	public static class ScrollState {

		public final boolean expanded;
		public final int position;

		public ScrollState(boolean expanded, int position) {
			this.expanded = expanded;
			this.position = position;
		}
	}

	/** Receives state change callbacks from a {@link ScrollablePricePanelViewModel}. */
	public interface ExpansionListener {

		/** Callback invoked by a {@link ScrollablePricePanelViewModel} when expansion state changes. */
		void onExpansionChanged(ScrollablePricePanelViewModel model, boolean expanded);
	}

	/**
	 * Constructs a new {@link ScrollablePricePanelViewModel} with the supplied {@link View}.
	 *
	 * @param appBar The app bar that is expanded and collapsed by this model.
	 * @param view The root container view, which holds the header view and the market data list.
	 * @param state The combo state, which receives a new controller if it has none yet.
	 */
	public ScrollablePricePanelViewModel(AppBarLayout appBar, View view, ComboState state) {
		super(view);
		this.appBar = appBar;

		View header = view.findViewById(ViewIds.price_header);
		nameView = header.findViewById(ViewIds.name_text);
		lastView = header.findViewById(ViewIds.last_text);
		changeView = header.findViewById(ViewIds.change_text);
		highView = header.findViewById(ViewIds.high_text);
		lowView = header.findViewById(ViewIds.low_text);
		chevron = header.findViewById(ViewIds.chevron);

		appBar.addOnOffsetChangedListener(new OffsetChangedListener());
		// Registered here so the chevron follows every later expansion change.
		addListener(new ChevronUpdater());

		// One handler serves header clicks and list item clicks, so both toggle the app bar.
		ClickExpandHandler passthru = new ClickExpandHandler();
		header.setOnClickListener(passthru);

		recycler = view.findViewById(ViewIds.market_data_list);
		adapter = new MarketDataAdapter(view.getContext());
		recycler.setAdapter(adapter);
		adapter.setItemClickListener(passthru);

		// Read once at construction; later changes to the minimum height are not reflected.
		collapsedHeight = view.getMinimumHeight();

		// Stays registered, so high/low visibility is re-evaluated on every layout pass.
		header.getViewTreeObserver().addOnGlobalLayoutListener(new OverlapVisibilityListener());

		// Only creates a controller when none exists, so an existing controller keeps its field
		// set.
		if (state.getRecordController() == null) {
			// Default fields, plus the fields selected in the adapter
			List<Integer> selectedFields = adapter.getSelectedFields();
			state.setRecordController(new ExitStrategyController(this,
					Logger.isEmpty(selectedFields)
							? DEFAULT_FIELDS
							: new IntFlags(DEFAULT_FIELDS, selectedFields)));
		}
	}

	@Override
	public String getLogTag() {
		return "ScrollablePricePanelViewModel";
	}

	public class OffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {

		@Override
		public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
			// Any nonzero offset counts as collapsed, so a partial scroll of -10 already
			// collapses; listeners fire only on a transition, never twice for the same state.
			if (expanded != (verticalOffset == 0)) {
				expanded = !expanded;

				for (ExpansionListener listener : listeners) {
					listener.onExpansionChanged(ScrollablePricePanelViewModel.this, expanded);
				}
			}
		}
	}

	public final void updatePriceTexts(Record record) {
		CharSequence highText = BaseUIUtil.formatPips(
				record.getHigh(),
				record.getBaseCount());
		highView.setText(highText);
		CharSequence lowText = BaseUIUtil.formatPips(
				record.getLow(),
				record.getBaseCount());
		lowView.setText(lowText);
	}

	@Override
	public void bindContent(Record record, int displayPrecision) {
		super.bindContent(record, displayPrecision);
		updatePriceTexts(record);
	}

	@Override
	public List<TextView> getPositiveViews() {
		return nonNullViews(changeView);
	}

	@Override
	public List<TextView> getNeutralViews() {
		return nonNullViews(lastView);
	}

	@Override
	public List<TextView> getStateViews() {
		return nonNullViews(nameView);
	}

	public class ClickExpandHandler implements View.OnClickListener, SelectionAdapter.OnItemClickListener<Integer> {

		@Override
		public void onItemClick(SelectionAdapter adapter, Integer item, View view) {
			toggleExpanded();
		}

		@Override
		public void onClick(View view) {
			toggleExpanded();
		}

		public final void toggleExpanded() {
			// Only requests the opposite state; expanded itself changes later through the offset
			// callback.
			appBar.setExpanded(!expanded);
		}
	}

	/** Sets a new expand listener for this model, unless the listener is already added. */
	public void addListener(ExpansionListener listener) {
		// Duplicates are detected with equals, so adding the same listener twice notifies it once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Retrieves the scroll state of the recycler view. */
	public ScrollState getScrollState() {
		// The cast requires a LinearLayoutManager; the position is RecyclerView.NO_POSITION (-1)
		// when no item is fully visible.
		int firstVisiblePosition =
				((LinearLayoutManager) recycler.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
		return new ScrollState(expanded, firstVisiblePosition);
	}

	/** Restores the scroll state of the recycler view. */
	public void restoreScrollState(ScrollState state) {
		// The list position is restored with offset 0, placing that item at the top.
		appBar.setExpanded(state.expanded);
		((LinearLayoutManager) recycler.getLayoutManager())
				.scrollToPositionWithOffset(state.position, 0);
	}

	@Override
	public void updateFromRecord(Record record) {
		// Defers the update to the UI thread through the view's queue; the record is read when the
		// runnable runs.
		nameView.post(() -> updateViewsOnUi(record));
	}

	private void updateViewsOnUi(Record record) {
		super.updateFromRecord(record);
		adapter.updateFromRecord(record);
	}

	/** Hides the high and low texts while the high text would overlap the change text. */
	public class OverlapVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			// High and low are hidden or shown together, whenever the high text's left edge
			// crosses the change text's right edge.
			if (highView.getLeft() < changeView.getRight()) {
				highView.setVisibility(View.GONE);
				lowView.setVisibility(View.GONE);
			} else {
				highView.setVisibility(View.VISIBLE);
				lowView.setVisibility(View.VISIBLE);
			}
		}
	}

	public class ChevronUpdater implements ExpansionListener {

		@Override
		public void onExpansionChanged(ScrollablePricePanelViewModel model, boolean expanded) {
			chevron.setDirection(expanded
					? Chevron.Direction.UP
					: Chevron.Direction.DOWN);
		}
	}
}
