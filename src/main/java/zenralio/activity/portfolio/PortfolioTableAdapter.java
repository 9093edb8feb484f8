/*
 * Drives the portfolio RecyclerView on top of TableAdapter. It chooses row layouts, builds row
 * holders with a header FAQ icon, and handles the footer, row clicks and sorting. View type 5 is
 * the footer, which is created and bound here, and view type 19 is left unbound. Sorting maps a
 * column to a BaseLogic order and passes it to the model when the model is a
 * QuotesSubscriptionListener. A successful slow sort on a web column then shows the subscription's
 * refresh hourglass, so setSubscription must be called before such a sort.
 */
package zenralio.activity.portfolio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.columnchooser.WebAppColumn;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.ui.table.FixedColumnRowLayout;
import zenralio.shared.ui.table.RowHeightProvider;
import zenralio.shared.ui.table.RowViewHolders;
import zenralio.shared.ui.table.TableAdapter;
import zenralio.shared.ui.table.TableColumn;
import zenralio.shared.ui.table.TableContext;
import zenralio.shared.ui.table.TableModel;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.FaqLinkUtils;

import clarification.PositionsClarificationView;

import column.WebColumnOptionData;

import columns.InstrumentColumn;

import control.AppConfig;
import control.FeatureFlags;

import crypto.ContractClarificationOrigin;

import java.util.List;

import legs.ClickIgnoreWhilePendingListener;

import portfolio.PortfolioPosition;

import app.resources.AndroidResources;

import rows.EditableRow;

import app.summary.SummaryRowsBuilder;

import strings.StringUtils;

import zalbevio.BaseLogic;
import zalbevio.ZalbeVio;
import zalbevio.ZalbeVioType;

import utils.Logger;

public abstract class PortfolioTableAdapter extends TableAdapter {

  /**
   * Supplied by the caller; the footer uses it to look up the portfolio whose positions it shows.
   */
  public final ZalbeVioType portfolioType;
  /**
   * Fixed once, in the constructor, by calling the overridable shouldShowFooter. An override
   * therefore runs before any subclass field initialisers, and the value never changes afterwards.
   */
  public final boolean showsFooter;

  /**
   * Set through setSubscription; onSort reads its refresh handle when a sort is slow.
   */
  public BasePortfolioSubscription subscription;

  public PortfolioTableAdapter(TableContext activity,
      ZalbeVioType type, TableModel model,
      int columnWidth, int borderColor,
      int lastRightBorderColor,
      RowHeightProvider minHeightProvider) {
    super(activity, model, columnWidth, borderColor, lastRightBorderColor, minHeightProvider);

    portfolioType = type;
    showsFooter = shouldShowFooter();
  }

  /**
   * onBindViewHolder casts every view type 5 holder to this type and calls bindFooter on it.
   */
  public abstract class BaseFooterViewHolder extends RecyclerView.ViewHolder {

    public BaseFooterViewHolder(View view) {
      super(view);
    }

    public abstract void bindFooter();
  }


  public class PortfolioFooterViewHolder extends BaseFooterViewHolder {

    /**
     * Null when the two-argument constructor gets false; bindFooter then skips the positions
     * block.
     */
    public final PositionsClarificationView positionsView;
    public final TextView disclaimerLink;
    public final View brandLabel;
    public final View fabPlaceholder;

    public PortfolioFooterViewHolder(View view) {
      this(view, true);
    }

    /**
     * The item view must be a FixedColumnRowLayout or the cast throws. Its fixed column is
     * switched off for the footer.
     */
    public PortfolioFooterViewHolder(View view, boolean createPositionsView) {
      super(view);

      fabPlaceholder = itemView.findViewById(R.id.fab_placeholder);
      FixedColumnRowLayout fixedLayout = (FixedColumnRowLayout) itemView;
      fixedLayout.setFixedColumnEnabled(false);

      positionsView = createPositionsView ? new PositionsClarificationView(itemView, -1) : null;
      brandLabel = itemView.findViewById(R.id.brandLabel);
      disclaimerLink = itemView.findViewById(R.id.disclaimer_link);
    }

    @Override
    public void bindFooter() {
      // The placeholder is visible only when FeatureFlags.isFeatureEnabled() is true, and gone
      // otherwise.
      BaseUIUtil.setVisibleOrGone(fabPlaceholder, FeatureFlags.isFeatureEnabled());

      if (positionsView != null) {
        // Looks up the portfolio for this adapter's type. Nothing new is shown when that portfolio
        // is missing or has no positions.
        ZalbeVio portfolio = AppConfig.instance().getPortfolio(getPortfolioType(PortfolioTableAdapter.this));
        if (portfolio != null) {
          List positions = portfolio.getPositions();
          if (!positions.isEmpty()) {
            positionsView.show(positions, ContractClarificationOrigin.POSITION_LIST);
          }
        }
      }

      // The brand label shows only when the flag allows it and branding is not suppressed.
      BaseUIUtil.setVisibleOrGone(brandLabel, FeatureFlags.showBrandLabel() && !AppConfig.isBrandingSuppressed());

      BaseUIUtil.bindOptionalText(disclaimerLink, null); //Disclaimer is not displayed on Portfolio
    }
  }


  /**
   * Static accessor that the inner footer holder calls with its outer adapter instance.
   */
  public static ZalbeVioType getPortfolioType(PortfolioTableAdapter subject) {
    return subject.portfolioType;
  }

  /**
   * The icon needs two things: the visibility filter must accept the target, and the entry name
   * must be non-empty. An empty name hides the icon whatever the filter says.
   */
  public static boolean shouldShowFaqIcon(String entryName, Object target) {
    boolean isEnabled = FaqLinkUtils.faqVisibilityFilter.test(target);
    boolean hasValidText = !StringUtils.isEmpty(entryName);
    return isEnabled && hasValidText;
  }

  /**
   * Opens the FAQ entry by its name and id.
   */
  public static void onFaqIconClicked(String entryName, int faqEntryId, View view) {
    FaqLinkUtils.openFaqWithTagId(entryName, faqEntryId);
  }


  @Override
  public int getScrollableRowId() {
    return R.id.row_scrollable;
  }

  @Override
  public int getScrollableRowLayout() {
    // The compact leg layouts replace the inherited scrollable and fixed row layouts whenever
    // SummaryRowsBuilder asks for compact layout.
    return SummaryRowsBuilder.shouldUseCompactLayout() ? R.layout.leg_row_layout_scrollable : super.getScrollableRowLayout();
  }

  @Override
  public int getFixedRowLayout() {
    return SummaryRowsBuilder.shouldUseCompactLayout() ? R.layout.leg_row_layout_fixed : super.getFixedRowLayout();
  }


  public RecyclerView.ViewHolder createRowViewHolder(ViewGroup parent, int viewType,
      int layoutId) {
    // Plain rows take the FAQ path with a null entry, id 0 and no rows for all legs.
    return createFaqRowViewHolder(parent, viewType, layoutId, false, null, 0);
  }

  public RecyclerView.ViewHolder createFaqRowViewHolder(ViewGroup parent, int viewType,
      int layoutId, boolean createRowsForAllLegs, String faqEntry, int faqEntryId) {
    RowHeightProvider rowModel = getRowHeightProvider(viewType);
    View view = inflater.inflate(layoutId, parent, false);

    // Wires the header FAQ icon through setClickIfAllowed, using the visibility test and a click
    // handler; both lambdas capture faqEntry and faqEntryId.
    FaqLinkUtils.setClickIfAllowed(view.findViewById(R.id.header_faq_icon),
        target -> shouldShowFaqIcon(faqEntry, target),
        v -> onFaqIconClicked(faqEntry, faqEntryId, v));

    // Row views are built from the prepared layout and then wrapped by createExpandedRowHolder,
    // which subclasses can override to return a different holder.
    RowViewHolders.RowViews holder = createRowHolder(view,
        prepareRowLayout(true, view, rowModel, viewType), createRowsForAllLegs);
    return createExpandedRowHolder(viewType, view, holder);
  }

  public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
    // Only view type 5 is a footer; any other type that reaches this method throws
    // IllegalStateException.
    if (viewType == 5) {
      View view = inflater.inflate(R.layout.portfolio_recyclerview_empty_footer, parent, false);
      return createEmptyFooterViewHolder(view);
    }
    throw new IllegalStateException("Footer view holder not supported with type " + viewType);
  }

  public RecyclerView.ViewHolder createEmptyFooterViewHolder(View view) {
    return new PortfolioFooterViewHolder(view);
  }

  /**
   * With web sort on, any order resolves to a column by its key. With it off, only INSTRUMENT and
   * UNREALIZED_PL map to the columns of the same name, and every other order gives null.
   */
  public final TableColumn findSortColumn(BaseLogic position) {
    return Logger.toBoolean(AppConfig.instance().getUserSettings().isWebSortEnabled(), false)
        ? getColumns().find(BaseLogic.resolve(position).key())
        : BaseLogic.INSTRUMENT.key().equals(position.key())
            ? getColumns().find("INSTRUMENT")
            : BaseLogic.UNREALIZED_PL.key().equals(position.key())
                ? getColumns().find("UNREALIZED_PL")
                : null;
  }


  public void applySortIndicator() {
    // Restores the indicator from persisted settings, passing the negation of
    // isPortfolioSortDescending as the ascending flag. Nothing is shown when no column matches.
    TableColumn column = findSortColumn(PersistentSettings.instance.getPortfolioSortOrder());
    if (column != null) {
      sortHeader.showSort(column, !PersistentSettings.instance.isPortfolioSortDescending(),
          PersistentSettings.instance.isPortfolioSortInverted());
    }
  }

  /**
   * A web column sorts slowly if any of its option entries has type SLOW_SORTING; a null column
   * gives false.
   */
  public boolean hasSlowSorting(WebAppColumn column) {
    if (column != null) {
      List<WebColumnOptionData> list = column.getOptionData().getList();
      for (WebColumnOptionData data : list) {
        if (data.getType() == WebColumnOptionData.Type.SLOW_SORTING) {
          return true;
        }
      }
    }
    return false;
  }


  public RowViewHolders.RowHolder createExpandedRowHolder(int viewType, View view,
      RowViewHolders.RowViews holder) {
    // The default holder wraps the view and the row views, with null as its third argument.
    return new RowViewHolders.RowHolder(view, holder, null);
  }

  /**
   * Row clicks arrive here through onRowClick. A row without a position is ignored, and a context
   * that is not a PortfolioTableContext is only logged.
   */
  public void onLegClick(ClickIgnoreWhilePendingListener row) {
    PortfolioPosition position = row.getPosition();

    if (position != null) {
      TableContext ctx = getTableContext();
      if (ctx instanceof PortfolioTableContext) {
        ((PortfolioTableContext) ctx).onPositionClickAction(position);
      } else {
        Logger.err("Failed to open contract details for leg. Context is not instance of "
            + "IBasePortfolioTableContext");
      }
    }
  }

  public void setSubscription(BasePortfolioSubscription portfolioSubscription) {
    subscription = portfolioSubscription;
  }

  @Override
  public void onRowClick(EditableRow row) {
    // Every clicked row must be a ClickIgnoreWhilePendingListener, or this cast throws
    // ClassCastException.
    onLegClick((ClickIgnoreWhilePendingListener) row);
  }


  public void resetSortState(boolean clearRealPosition) {
    sortHeader.clearSort();
  }

  /**
   * Web sort uses the column's web id and legacy sort uses its legacy id; onSort turns the result
   * into a BaseLogic key.
   */
  public String getColumnDisplayName(WebAppColumn column) {
    return Logger.toBoolean(AppConfig.instance().getUserSettings().isWebSortEnabled(), false)
        ? column.getWebId()
        : column.getLegacyId();
  }


  public BasePortfolioSubscription getSubscription() {
    return subscription;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Footer holders bind themselves, type 19 holders return without any binding, and all other
    // types go to TableAdapter.
    if (holder.getItemViewType() == 5) {
      ((BaseFooterViewHolder) holder).bindFooter();
    } else if (holder.getItemViewType() == 19) {
      return;
    } else {
      super.onBindViewHolder(holder, position);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Creation mirrors binding: type 5 goes to createFooterViewHolder and every other type goes to
    // the superclass.
    if (viewType == 5) {
      return createFooterViewHolder(parent, viewType);
    } else {
      return super.onCreateViewHolder(parent, viewType);
    }
  }

  @Override
  public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
    // Holders that track attachment are told before the superclass handles the attach.
    if (holder instanceof BasePortfolioFragment.AttachAwareHolder) {
      ((BasePortfolioFragment.AttachAwareHolder) holder).onAttached();
    }

    super.onViewAttachedToWindow(holder);
  }

  @Override
  public boolean showFooterForRows(int rowNum) {
    // Allows the footer for any row count; subclasses can restrict it.
    return true;
  }

  /**
   * Off by default; it is read once, from the constructor, to fix showsFooter.
   */
  public boolean shouldShowFooter() {
    return false;
  }


  // The row just before the footer gets view type 19, which is left unbound.
  @Override
  public Integer resolveViewType(
      int position,
      int itemCount,
      int headerRows) {
    // With a footer and 10 items, for example, position 8 becomes type 19 and the other positions
    // keep the superclass type. Here showFooterForRows is asked with headerRows.
    return (showsFooter && showFooterForRows(headerRows) && position == itemCount - 2)
        ? Integer.valueOf(19)
        : super.resolveViewType(position, itemCount, headerRows);
  }

  @Override
  public int getItemCount() {
    // Adds one slot for the footer when it is shown. Here showFooterForRows is asked with the
    // current row count, not headerRows as in resolveViewType.
    return super.getItemCount() + (showsFooter && showFooterForRows(getRows().size()) ? 1 : 0);
  }


  @Override
  public boolean onSort(final TableColumn column, final Boolean ascending, boolean isInverted,
      boolean isManual) {

    // A null ascending means ascending order; only an explicit false makes orderDesc true.
    final boolean orderDesc = ascending != null && !ascending;
    String columnName;

    // Instrument and unrealized P&L columns map to fixed orders. If the model is not a
    // QuotesSubscriptionListener, they fall through to the warning and return false.
    if (column instanceof PortfolioInstrumentColumn || column instanceof InstrumentColumn) {
      BaseLogic order = BaseLogic.INSTRUMENT;
      final TableModel model = getModel();
      if (model instanceof QuotesSubscriptionListener) {
        return ((QuotesSubscriptionListener) model).sortBy(order, orderDesc,
            isInverted, isManual);
      }
    } else if (column instanceof UnrealizedPlColumn) {
      BaseLogic order = BaseLogic.UNREALIZED_PL;
      final TableModel model = getModel();
      if (model instanceof QuotesSubscriptionListener) {
        return ((QuotesSubscriptionListener) model).sortBy(order, orderDesc,
            isInverted, isManual);
      }
    } else if (column instanceof WebAppColumn &&
        StringUtils.isNotEmpty(columnName = getColumnDisplayName(
            (WebAppColumn) column))) {
      // Reached only for web columns with a non-empty display name. That name is assigned to
      // columnName inside the condition and turned into an order by BaseLogic.fromKey.
      boolean hasSlowSorting = hasSlowSorting((WebAppColumn) column);
      BaseLogic order = BaseLogic.fromKey(columnName);

      boolean result = false;
      final TableModel model = getModel();
      if (model instanceof QuotesSubscriptionListener) {
        result = ((QuotesSubscriptionListener) model).sortBy(order, orderDesc,
            isInverted, isManual);
      }
      // The hourglass appears only after a successful slow sort: REFRESHING_SORT text for manual
      // sorts and WAIT otherwise. getSubscription must not be null at this point.
      if (result && hasSlowSorting) {
        final ActivityBaseHolder.HourglassState refreshHandle = getSubscription()
            .getRefreshHandle();
        refreshHandle.setMessage(AndroidResources.getString(
            isManual
                ? R.string.REFRESHING_SORT
                : R.string.WAIT));
        refreshHandle.show();
      }

      // Web columns return the model's result directly, so a failed sort in this branch is not
      // logged.
      return result;
    }

    // Every unhandled column, including a null one, is logged and reported as not sorted.
    if (column != null) {
      Logger.warn("Portfolio doesn't support sorting by column with id="
          + column.getColumnId() + " & Column Name=" + column.getColumnName());
    } else {
      Logger.warn("Portfolio.onSort called with null column");
    }

    return false;
  }

}
