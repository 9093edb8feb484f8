/*
 * Builds a draggable list of section rows, each with a check box, and saves the final order and
 * checks to user storage. fillAdapter picks where the rows come from: the stored section map, or
 * the given ids matched against the full section set, with checks from a boolean array.
 * onSaveInstanceStateGuarded writes that array under the same key fillAdapter reads. isChanged
 * compares the rows with the stored order and checks before deferring to the base class.
 */
package zenralio.activity.contractdetails2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import zenralio.activity.quotes.edit.BaseQuoteAdapter;
import zenralio.activity.quotes.edit.BasePageEditActivity2;
import zenralio.activity.quotes.edit.ItemMoveCallback;
import zenralio.app.R;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.PersistentSection;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.ui.table.TableRow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import strings.StringUtils;

// Lets the user choose which sections are shown and in which order.
public class CdSectionEditorActivity extends BasePageEditActivity2<SectionRow> {
	@Override
	public BaseQuoteAdapter adapter() {
		return m_adapter;
	}

	@Override
	public int contentRes() {
		return R.layout.quote_page_edit;
	}

	@Override
	public int customTitleLayoutId() {
		return R.layout.window_title_column_edit_tools;
	}

	@Override
	public void fillAdapter(Bundle state, String pageName, String[] paramIds, boolean[] paramEnabled) {
		ArrayList<SectionRow> rows = new ArrayList<>();
		// With no ids, row order and checks follow the stored map's iteration order.
		if (paramIds == null) {
			Map<PersistentSection, Boolean> allShownSections = loadAllShownSections();
			for (PersistentSection section : allShownSections.keySet()) {
				if (section.isEnabled()) {
					rows.add(makeRow(section, allShownSections.get(section)));
				}
			}
		} else {
			// A saved state is used before the launching intent's extras as the source of the
			// check flags.
			Bundle bundle = null == state ? getIntent().getExtras() : state;
			boolean[] enabledSections = null;
			if (bundle != null) {
				enabledSections = bundle.getBooleanArray("zenralio.selected_items");
			}

			Map<PersistentSection, Boolean> allSections = loadAllPossibleSections();
			for (int i = 0; i < paramIds.length; i++) {
				String id = paramIds[i];
				if (id != null) {
					// Flags are indexed by position in paramIds, including skipped null ids: ids
					// {"a", null, "b"} with flags {true, false, false} give row a checked and row
					// b unchecked. With no array, every row starts unchecked.
					boolean isEnabled = enabledSections == null ? false : enabledSections[i];
					// Linear search over all known sections. An id with no enabled match adds no
					// row, so there can be fewer rows than ids.
					for (PersistentSection section : allSections.keySet()) {
						if (StringUtils.equals(id, section.getId()) && section.isEnabled()) {
							rows.add(makeRow(section, isEnabled));
							break;
						}
					}
				}
			}
		}

		// adapter() and itemMoveCallback return this field, so fillAdapter must run before them.
		m_adapter = new SectionRowAdapter(rows, this);
	}

	/**
	 * Reports a change if any stored enabled section now sits at a different row index or its
	 * check differs from the stored flag.
	 */
	@Override
	public boolean isChanged() {
		// A copy, so the removals below change only this map; what is left afterwards are sections
		// missing from the stored list.
		Map<PersistentSection, Boolean> allInitialSections = new LinkedHashMap<>(loadAllPossibleSections());
		Map<PersistentSection, Boolean> shownSections = loadAllShownSections();
		// i walks the adapter rows in step with the enabled stored sections. A different section
		// at a position, a different check, or stored sections beyond the last row each count as a
		// change.
		int i = 0;
		for (PersistentSection shownSection : shownSections.keySet()) {
			if (!shownSection.isEnabled()) {
				continue;
			}
			if (i >= adapter().getRowCount()) {
				return true;
			}
			SectionRow row = (SectionRow) adapter().getRow(i++);
			if (!row.getSection().equals(shownSection)) {
				return true;
			}
			// A missing or null stored flag counts as unchecked.
			if (row.isSelected() != Boolean.TRUE.equals(shownSections.get(shownSection))) {
				return true;
			}
			allInitialSections.remove(shownSection);
		}

		// Example: stored A,B and rows A,B,C with C checked; the first loop passes, C is still in
		// the copy and is checked, so this reports a change. An unchecked extra row is not
		// counted.
		for (int j = 0; j < adapter().getRowCount(); j++) {
			SectionRow row = (SectionRow) adapter().getRow(j);
			if (allInitialSections.containsKey(row.getSection()) && row.isSelected()) {
				return true;
			}
		}

		// With no section difference, the base class decides.
		return super.isChanged();
	}

	@Override
	public ItemMoveCallback itemMoveCallback() {
		return new ItemMoveCallback(m_adapter);
	}

	@Override
	public String loggerName() {
		return "CdSectionEditorActivity";
	}

	@Override
	public boolean needSaveConfirmation() {
		return false;
	}

	@Override
	public void onSaveAndExit(Intent intent) {
		// LinkedHashMap keeps the current row order as the saved order; unchecked rows are saved
		// too, with false.
		Map<PersistentSection, Boolean> updSections = new LinkedHashMap<>();
		for (SectionRow row : (ArrayList<SectionRow>) m_adapter.getRows()) {
			updSections.put(row.getSection(), row.isSelected());
		}

		// Without initialized storage nothing is saved, but the activity still finishes with
		// RESULT_OK.
		AppSettings userPersistentStorage = UserPersistentStorage.instance();
		if (userPersistentStorage != null) {
			userPersistentStorage.saveSections(updSections);
		}

		setResult(Activity.RESULT_OK, intent == null ? new Intent() : intent);
		finish();
	}

	@Override
	public void onSaveInstanceStateGuarded(Bundle bundle) {
		super.onSaveInstanceStateGuarded(bundle);
		// One flag per row, in current row order, under the key fillAdapter reads back.
		int count = adapter().getItemCount();
		boolean[] arr = new boolean[count];
		for (int i = 0; i < arr.length; i++)
			arr[i] = ((SectionRow) adapter().getRow(i)).isSelected();
		bundle.putBooleanArray("zenralio.selected_items", arr);
	}

	@Override
	public boolean supportsTheming() {
		return true;
	}

	@Override
	public int titleResId() {
		return R.string.SECTIONS;
	}

	private Map<PersistentSection, Boolean> loadAllPossibleSections() {
		return PersistentSection.all();
	}

	/**
	 * Unlike onSaveAndExit, this throws when storage is missing.
	 */
	private Map<PersistentSection, Boolean> loadAllShownSections() {
		AppSettings userPersistentStorage = UserPersistentStorage.instance();
		if (userPersistentStorage == null) {
			throw new IllegalStateException("User persistent storage not initialized");
		}
		Map<PersistentSection, Boolean> sections = userPersistentStorage.getSections();
		// When StringUtils.isEmpty reports the stored map empty, every known section is offered
		// with its default flag.
		return StringUtils.isEmpty(sections) ? loadAllPossibleSections() : sections;
	}

	private static SectionRow makeRow(PersistentSection section, boolean isSelected) {
		return new SectionRow(section, isSelected);
	}

	private SectionRowAdapter m_adapter;

	/**
	 * Inflates column_editor_row views that each show a label and a check box.
	 */
	public static class SectionRowAdapter extends BaseQuoteAdapter {
		public void bindRow(RowViewHolder holder, int position) {
			holder.bind(getRow(position));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindRow((RowViewHolder) holder, position);
		}

		@Override
		public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			View view = layoutInflater.inflate(R.layout.column_editor_row, parent, false);
			return new SectionRowViewHolder(view, getListener());
		}

		/**
		 * Empty, so a swipe changes no row or flag.
		 */
		@Override
		public void onRowSwiped(int position, RowViewHolder holder) {
		}

		public SectionRowAdapter(ArrayList<SectionRow> rows, AdapterCallbacks adapterCallbacks) {
			super(rows, adapterCallbacks);
		}

		public class SectionRowViewHolder extends RowViewHolder {
			public TextView labelView;
			public CheckBox checkBox;

			public SectionRowViewHolder(View row, AdapterCallbacks listener) {
				super(row, listener);
				labelView = row.findViewById(R.id.row_text);
				checkBox = row.findViewById(R.id.check_id);
			}

			@Override
			public void bind(TableRow row) {
				bindSectionRow((SectionRow) row);
			}

			public void bindSectionRow(SectionRow row) {
				super.bind(row);
				labelView.setText(row.getTitle());
				// Only selectable rows get their check updated. Other rows hide the box with
				// INVISIBLE, which keeps its layout space.
				if (row.isSelectable()) {
					checkBox.setChecked(row.isSelected());
				}
				checkBox.setVisibility(row.isSelectable() ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void toggleRow(TableRow row) {
				toggleSectionRow((SectionRow) row);
			}

			/**
			 * The base toggle runs first, then the box flips from its own displayed state rather
			 * than being read from the row.
			 */
			public void toggleSectionRow(SectionRow row) {
				super.toggleRow(row);
				checkBox.setChecked(!checkBox.isChecked());
			}
		}
	}
}
