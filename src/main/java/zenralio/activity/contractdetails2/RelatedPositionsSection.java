/*
 * Shows the positions related to a contract as a list in a contract-details section, with a count
 * in the section header. A record whose snapshot tag is empty hides the section. Otherwise the
 * adapter's data is updated with that tag and the subscription value, and the header counter shows
 * the item count. setupAdapter takes the data from the host and builds the adapter. initViews then
 * attaches it to the list, so setupAdapter must run first for the list to get an adapter. The
 * list's height is set by measuring each row, and is recomputed only when the item count changes
 * or the data changes.
 */
package zenralio.activity.contractdetails2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import zenralio.app.R;
import zenralio.shared.persistent.PersistentSection;
import zenralio.shared.ui.table.FixedColumnTableLayoutManager;
import zenralio.shared.ui.table.OneWayScrollPaceableRecyclerView;
import zenralio.shared.ui.table.TableContext;
import zenralio.shared.ui.table.TableStyles;

import contract.ContractDetailsBuilder;

import app.contracts2.ContractInfo;

import control.Producer;
import control.Record;

import app.android.ServiceLocator;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import app.resources.AndroidResources;

import app.contracts.select.ContractSelectedParcelable;

import strings.StringUtils;

/**
 * Contract details section that displays a list of related positions.
 */
public class RelatedPositionsSection extends BaseCdSectionWrapper {

    public static final IntFlags sectionId = new IntFlags(ColumnIds.RELATED_POSITIONS);
    public static final int gapSize = AndroidResources.getDimensionPixels(R.dimen.general_gap);
    public static PersistentSection sharedStore = PersistentSection.DEFAULT;

    public RelatedPositionsAdapter adapter;
    public OneWayScrollPaceableRecyclerView positionsList;
    public TextView counterView;

    /**
     * -1 means not yet measured. No adapter reports -1 items, so the first updateListHeight call
     * always measures.
     */
    public int lastItemCount = -1;

    public RelatedPositionsSection(ViewGroup containerView, OrderEntryActivity activity, ContractInfo info) {
        // Name and title are read from sharedStore when the section is built, so reassigning it
        // affects only sections built later.
        super(sharedStore.descriptor().getName(), containerView, activity, info,
                R.layout.contract_details_section_related_positions,
                sharedStore.descriptor().getTitle());
    }

    @Override
    public void updateRecord(Record record) {
        String tag = record.getSnapshotTag();
        // An empty tag hides the section and skips the update entirely; adapter must already exist
        // for the rest.
        if (updateVisibility(tag))
            return;

        RelatedPositionsData data = adapter.getData();
        if (data != null) {
            data.update(tag, getSectionHost().getSubscription().getValue());
            // A count of 3 shows as "3"; with no data the counter is cleared.
            String formattedCount = Integer.toString(data.getCount());
            counterView.setText(formattedCount);
        } else
            counterView.setText("");
    }

    @Override
    public void onDataChanged(boolean hasData) {
        super.onDataChanged(hasData);
        // Forces a remeasure even if the count is unchanged, since the rows' content may have
        // changed height.
        lastItemCount = -1;
        updateListHeight();
    }

    @Override
    public IntFlags getSectionKey() {
        return sectionId;
    }

    @Override
    public void setupAdapter(Object source) {
        // getHost must return a RelatedPositionsHost, or the cast fails. The host then receives
        // the adapter's data back.
        RelatedPositionsHost host = (RelatedPositionsHost) getHost();
        RelatedPositionsData data = host.getData();
        adapter = new RelatedPositionsAdapter(new TableContext.ActivityContext(getSectionHost().activity()),
                this, data, R.layout.related_positions_row, gapSize, TableStyles.defaults());
        host.setAdapter(adapter.getData());
    }

    public RelatedPositionsAdapter getAdapter() {
        return adapter;
    }

    public final boolean updateVisibility(String availableTag) {
        // Returns true when the section is hidden, which tells updateRecord to stop. Visibility is
        // set only when it differs from the current value.
        boolean isMissingTag = StringUtils.isEmpty(availableTag);
        int newVisibility = isMissingTag ? View.GONE : View.VISIBLE;
        if (getSectionView().getVisibility() != newVisibility)
            getSectionView().setVisibility(newVisibility);
        return isMissingTag;

    }

    public void updateListHeight() {
        // Does nothing before initViews has found the list.
        if (positionsList == null)
            return;

        // Step 1: Check if we already calculated for this item count
        int itemCount = adapter.getItemCount();
        if (itemCount == lastItemCount)
            return;
        lastItemCount = itemCount;

        // Step 2: Set list to wrap content temporarily
        ViewGroup.LayoutParams params = positionsList.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Step 3: Measure each child directly (not relying on layout pass)
        int totalHeight = 0;
        int Width = positionsList.getWidth();
        // Before layout the list width is 0 and rows would be measured against zero width;
        // initViews defers its first call with post for that reason.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Width, View.MeasureSpec.AT_MOST);

        for (int i = 0; i < itemCount; i++) {
            int viewType = adapter.getItemViewType(i);
            // Each row is measured as a freshly created holder of its view type, with no parent,
            // bound to the data at its position.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(null, viewType);
            adapter.onBindViewHolder(holder, i);

            View item = holder.itemView;
            // Use the list's width as limit and unspecified height for measuring
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            // Rows of 40, 40 and 56 pixels give a list height of 136; no rows give 0.
            totalHeight += item.getMeasuredHeight();
        }

        // Step 4: Apply computed height
        params.height = totalHeight;
        positionsList.setLayoutParams(params);
        positionsList.requestLayout();   // Ask RecyclerView to relayout
    }

    @Override
    public View createContentView(String tag){
        View contentView = super.createContentView(tag);

        // The counter lives in a header inflated into the title's extra container. updateRecord
        // depends on this having run, or counterView is null.
        ViewGroup cdrExtraContainer = contentView.findViewById(R.id.sectionTitleExtraContainer);
        LayoutInflater.from(contentView.getContext()).inflate(R.layout.contract_details_section_related_positions_header, cdrExtraContainer);

        this.counterView = cdrExtraContainer.findViewById(R.id.counter);

        return contentView;
    }

    @Override
    public void initViews() {
        super.initViews();

        positionsList = getSectionView().findViewById(R.id.related_positions_list);
        FixedColumnTableLayoutManager layoutManager = new FixedColumnTableLayoutManager(getSectionView().getContext(),
                AndroidResources.getDimensionPixels(R.dimen.max_scroll), gapSize);
        positionsList.setLayoutManager(layoutManager);
        // Fixed size is kept because updateListHeight sets the height explicitly after content
        // changes.
        positionsList.setHasFixedSize(true);
        positionsList.setNestedScrollingEnabled(false);
        positionsList.setItemAnimator(null);
        positionsList.setAdapter(adapter);
        // A row click opens the detail screen for the clicked row's contract type and active
        // security type. When launched from contract details, FLAG_ACTIVITY_CLEAR_TOP clears
        // activities above an existing detail instance instead of stacking another on top.
        positionsList.setOnRowClickListener((position, listAdapter) -> {
            Producer data = getAdapterOf(RelatedPositionsSection.this).getItem(position).record();
            ContractDetailsBuilder builder = new ContractDetailsBuilder(data.getContractType());
            builder.setSecType(data.getActiveSecType());
            Intent intent = new Intent(getSectionHost().activity(), ServiceLocator.getActivityRouter().getDetailActivity());
            intent.putExtra("zenralio.contractdetails.data", new ContractSelectedParcelable(builder));
            if (getSectionHost().launchedFromContractDetails())
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getSectionHost().activity().startActivity(intent);
        });
        // Measures after the list has been posted to the UI thread, and only while the list is
        // still attached to a window.
        positionsList.post(() -> {
            if (getListOf(RelatedPositionsSection.this).isAttachedToWindow())
                updateListHeight();
        });
    }

    /**
     * Static accessors used by the lambdas in initViews.
     */
    public static RelatedPositionsAdapter getAdapterOf(RelatedPositionsSection section) {
        return section.adapter;
    }

    public static OneWayScrollPaceableRecyclerView getListOf(RelatedPositionsSection section) {
        return section.positionsList;
    }

}
