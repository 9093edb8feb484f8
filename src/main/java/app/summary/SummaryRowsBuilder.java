package app.summary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenralio.shared.ui.component.PrivacyDisplayMode;
import zenralio.shared.ui.table.AdjustableTextView;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;
import control.Record;

import java.util.ArrayList;
import java.util.List;

import app.android.ServiceLocator;

import app.resources.AndroidResources;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import portfolio.PartitionTotals;
import portfolio.PartitionTotalsGroup;

import strings.StringUtils;

/**
 * Builds rows for display in summary table.
 */
public class SummaryRowsBuilder
{

	/**
	 * Container of the rows, looked up on first rebuild.
	 */
	private LinearLayout container;
	/**
	 * Inflater of the row views.
	 */
	private LayoutInflater inflater;
	/**
	 * Root view holding the rows container.
	 */
	private View root;
	/**
	 * Rows currently shown in the container.
	 */
	private ArrayList<SummaryRow> rows;
	/**
	 * Start margin of the value view: 13sp in pixels.
	 */
	private int textSizePx;

	public SummaryRowsBuilder(LayoutInflater inflater, View root)
	{
		this.inflater = inflater;
		this.root = root;

		// 13sp is converted with the display metrics and truncated. For example, it gives 26 px
		// when the scaled density is 2.
		textSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13.0F, root.getContext().getResources().getDisplayMetrics());
		rows = new ArrayList<>();
	}

	private static void setBoldFont(TextView tv, boolean isImportant)
	{
		tv.setTypeface(null, isImportant ? Typeface.ITALIC : Typeface.NORMAL);
	}

	/**
	 * Sets current text as is.
	 */
	private static void setTextValue(AdjustableTextView tv, String n)
	{
		tv.setText(n);
	}

	private static void setLabelValue(AdjustableTextView tv, String newValue)
	{
		tv.setText(newValue);
	}

	/**
	 * The text is formatted first, so the sign colour is chosen from the same text that is shown.
	 */
	private static void setColoredValue(AdjustableTextView tv, String n, Context context)
	{
		final String s = StringUtils.format(n);

		setCaptionText(tv, s);

		tv.setTextColor(BaseUIUtil.getSignColor(s, context));
	}

	private static void setCaptionText(AdjustableTextView tv, String n)
	{
		tv.setText(n);
	}

	private static void setDetailText(AdjustableTextView tv, String n)
	{
		tv.setText(n);
	}

	/**
	 * @return true if the compact layout should be used
	 */
	public static boolean shouldUseCompactLayout()
	{
		// Both the feature flag and the compact screen check must hold.
		return AppConfig.instance().features().compactLayoutAllowed() && ServiceLocator.getTradingNavigator().isCompactScreen();
	}

	/**
	 * Adds a new row of the given type.
	 */
	private void addRow(int rowType)
	{
		SummaryRow r = new SummaryRow(rowType);
		container.addView(r.getRootView());
		rows.add(r);
	}

	private static void applyBoldStyle(SummaryRow r, boolean emphasizeFooter)
	{
		setBoldFont(r.getTertiaryView(), emphasizeFooter);
		setBoldFont(r.getValueView(), emphasizeFooter);
	}

	private void updateItemRows(List<PartitionTotals> o, boolean needEmphasizeFooter)
	{
		int sz = o.size();
		// With one partition there is no summary row, so item i sits at i + 1. With more
		// partitions it sits at i + 2. Indices past the built rows are skipped, not added.
		int offsetBy = 1;
		int cellRowsSize = rows.size();
		if (sz > 1)
		{
			// Sub flags are next after summary row
			offsetBy = 2;
		}
		for (int i = 0; i < sz; ++i)
		{
			int cellIndex = i + offsetBy;
			if (cellRowsSize > cellIndex)
			{
				SummaryRow r = rows.get(cellIndex);
				PartitionTotals subFlagTotals = o.get(i);
				int color = subFlagTotals.getColor();
				r.getDividerView().setBackgroundColor(color);
				applyBoldStyle(r, needEmphasizeFooter);
				setTextValue(r.getLabelView(), subFlagTotals.getLabel());
				setColoredValue(r.getValueView(), resolveCurrencyText(subFlagTotals), root.getContext());
				setDetailText(r.getSecondaryView(), subFlagTotals.getSecondaryValue());
				setLabelValue(r.getTertiaryView(), subFlagTotals.getTertiaryValue());
			}
		}
	}

	private void updateSummaryRow(PartitionTotalsGroup flagsGroup, boolean needEmphasizeFooter)
	{
		PartitionTotals summaryTotals = flagsGroup.getSummary();
		// Index 1 holds the summary row only when more than one partition exists, which updateRows
		// checks before calling.
		if (summaryTotals != null && rows.size() > 1)
		{
			SummaryRow r = rows.get(1);
			applyBoldStyle(r, needEmphasizeFooter);
			setColoredValue(r.getValueView(), resolveCurrencyText(summaryTotals), root.getContext());
			setDetailText(r.getSecondaryView(), summaryTotals.getSecondaryValue());
			setLabelValue(r.getTertiaryView(), summaryTotals.getTertiaryValue());
		}
	}

	private void updateHeaderRow(Record o)
	{
		if (rows.size() > 0)
		{
			SummaryRow r = rows.get(0);
			// The title is reformatted with the record's cached flag value on every update.
			String rawTitle = AndroidResources.getFormattedString(StringIds.summary_header_title, o.getCachedFlagValue());
			setTextValue(r.getLabelView(), rawTitle);
		}
	}

	private String resolveCurrencyText(PartitionTotals flagTotals)
	{
		// The same choice applies to the summary row and the item rows, so all shown values use
		// one currency form.
		return ServiceLocator.getTradingNavigator().useAlternativeValue() ? flagTotals.getAlternativeValue() : flagTotals.getValue();
	}

	/**
	 * Updates existing rows content. If rows count does not match expected rows - rebuilds from scratch.
	 */
	public void updateRows(Record o)
	{
		// Partitions are read only when a record exists and the feature allows them. Otherwise no
		// rows are expected, so any shown rows are removed.
		PartitionTotalsGroup flagsGroup = o != null && AppConfig.instance().features().partitionsAllowed()
				? o.getQuoteFlag() : null;
		List<PartitionTotals> subFlags = flagsGroup != null ? flagsGroup.getPartitions() : null;
		int subFlagsCount = subFlags == null ? 0 : subFlags.size();
		int expectedRowsCount = 0;
		if (subFlagsCount != 0)
		{
			/*
			  Data consist of:
			  a) summary (cumulative) flag and set of subrows. So there are 1 + N rows
			  b) if only one sub flag exists - it acts as summary too. So there are 1 rows
			  (no summary row, only one subrow exists) */
			expectedRowsCount = subFlagsCount == 1 ? 1 : subFlagsCount + 1;
			expectedRowsCount += 1;     // add header row
		}

		// A differing child count triggers a rebuild. The container is looked up only the first
		// time a rebuild is needed.
		int containerRowsCount = container != null ? container.getChildCount() : 0;

		if (containerRowsCount != expectedRowsCount)
		{
			// either create from scratch one time or recreate
			if (container == null)
				container = root.findViewById(ViewIds.summary_container);
			if (container != null)
				container.removeAllViews();
			rows.clear();
			if (subFlagsCount > 0)
			{
				// The order must match the indices the update methods read: 0 header, 1 summary
				// when present, then the sub flags.
				addRow(SummaryRow.HEADER_ROW);
				if (subFlagsCount > 1)
				{
					addRow(SummaryRow.FLAG_ROW);
				}
				for (int s = 0; s < subFlagsCount; ++s)
				{
					addRow(SummaryRow.SUB_FLAG_ROW);
				}
			}
		}
		if (subFlagsCount > 0)
		{
			updateHeaderRow(o);
			if (subFlagsCount > 1)
			{
				updateSummaryRow(flagsGroup, o.isPnlEstimated());
			}
			updateItemRows(subFlags, o.isPnlEstimated());
		}
	}

	/**
	 * One row of the summary table.
	 */
	private class SummaryRow
	{
		// row types:
		public static final int HEADER_ROW = 0;
		public static final int FLAG_ROW = 1;
		public static final int SUB_FLAG_ROW = 2;

		private View rootView;
		private AdjustableTextView labelView;
		private AdjustableTextView valueView;
		private AdjustableTextView secondaryView;
		private AdjustableTextView tertiaryView;
		private View dividerView;

		/**
		 * @param rowType {@link #HEADER_ROW} - header row
		 *                {@link #FLAG_ROW} - cumulative row
		 *                {@link #SUB_FLAG_ROW} - normal row (for so called sub flag)
		 */
		SummaryRow(int rowType)
		{
			// Uses the container for layout params without attaching, so addRow can attach the
			// view and record the row together.
			rootView = inflater.inflate(LayoutIds.summary_row_card, container, false);
			labelView = rootView.findViewById(ViewIds.label);
			valueView = rootView.findViewById(ViewIds.value_at_bid_ask);
			secondaryView = rootView.findViewById(ViewIds.secondary);
			tertiaryView = rootView.findViewById(ViewIds.tertiary);
			dividerView = rootView.findViewById(ViewIds.divider);

			// Header and flag rows hide their divider. Only sub flag rows keep it, and
			// updateItemRows colours it per partition.
			switch (rowType)
			{
				case HEADER_ROW:
					setupCompactRow();
					setRegularFont();
					break;
				case FLAG_ROW:
					setupBoldRow();
					break;
				case SUB_FLAG_ROW:
					setRegularFont();
					break;
			}
		}

		/**
		 * Applies the start margin to the value view.
		 */
		private void applyMargin()
		{
			// The cast needs the value view's parent to supply margin layout params.
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) valueView.getLayoutParams();
			layoutParams.setMarginStart(textSizePx);
			valueView.setLayoutParams(layoutParams);
		}

		private void setRegularFont()
		{
			labelView.setTypeface(Typeface.DEFAULT);
			valueView.setTypeface(Typeface.DEFAULT);
			secondaryView.setTypeface(Typeface.DEFAULT);
			tertiaryView.setTypeface(Typeface.DEFAULT);
		}

		/**
		 * Mainly for header row style.
		 */
		private void setupCompactRow()
		{
			dividerView.setVisibility(View.GONE);
			applyMargin();
			// The header row shows column titles instead of values, always in normal privacy mode.
			setCaptionText(valueView, CalraRiaFragmentLogic.getValueColumnTitle(false));
			setDetailText(secondaryView, AndroidResources.getString(StringIds.secondary_column_title));
			setLabelValue(tertiaryView, AndroidResources.getString(StringIds.tertiary_column_title));
			valueView.initPrivacyDisplayMode(PrivacyDisplayMode.NORMAL);
			secondaryView.initPrivacyDisplayMode(PrivacyDisplayMode.NORMAL);
			tertiaryView.initPrivacyDisplayMode(PrivacyDisplayMode.NORMAL);
		}

		/**
		 * For cumulative row.
		 */
		private void setupBoldRow()
		{
			String cumulativeFlagTitle = AndroidResources.getString(StringIds.cumulative_row_title);
			dividerView.setVisibility(View.GONE);
			applyMargin();
			setTextValue(labelView, cumulativeFlagTitle);
			labelView.setTypeface(Typeface.DEFAULT_BOLD);
			valueView.setTypeface(Typeface.DEFAULT_BOLD);
			secondaryView.setTypeface(Typeface.DEFAULT_BOLD);
			tertiaryView.setTypeface(Typeface.DEFAULT_BOLD);
		}

		public AdjustableTextView getLabelView()
		{
			return labelView;
		}

		public AdjustableTextView getTertiaryView()
		{
			return tertiaryView;
		}

		public AdjustableTextView getValueView()
		{
			return valueView;
		}

		public AdjustableTextView getSecondaryView()
		{
			return secondaryView;
		}

		public View getDividerView()
		{
			return dividerView;
		}

		public View getRootView()
		{
			return rootView;
		}
	}
}
