/*
 * Watchlist screen: it gives the base quotes fragment its own adapter and subscription, and builds
 * the overflow menu from whether the current page is an editable watchlist, a read-only watchlist
 * or a scanner. Row moves and reorders are applied straight to the page models and then saved. The
 * inner adapter draws a fake row (add, empty, loading, copy, or scanner empty text) whose
 * visibility depends on the page's contracts, its read-only flag and whether the subscription has
 * loaded data. A Handler owned by the fragment defers a one-time landscape scroll until the
 * RecyclerView has been bound.
 */
package zenralio.activity.quotes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import account.AccountSelector;

import binders.ContractsBinder;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.ccpcloud.WatchlistLibraryWebAppActivity;
import zenralio.activity.ccpcloud.WatchlistLibraryWebAppSubscription;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.ui.PageSwiper;
import zenralio.shared.ui.table.OneWayScrollPaceableRecyclerView;
import zenralio.shared.ui.table.TaskFilter;
import zenralio.shared.ui.table.TableAdapter;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.ResultCodes;
import zenralio.ui.scanner.AScannerType;

import app.bridge.SessionManager;
import app.bridge.SubscriptionManager;

import strings.StringUtils;

import contract.ContractDetailsBuilder;

import control.AppConfig;
import control.FeatureFlags;

import crypto.ContractClarificationOrigin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rows.EditableRow;

import app.resources.AndroidResources;

import scanners.ScannerIntents;
import scanners.ScannerSupport;

import utils.Logger;
import utils.Quote;

import quotemodel.PageTracker;
import quotemodel.QuoteRow;
import quotemodel.BaseQuotesAdapter;
import quotemodel.QuotesModel;

public class QuotesFragment extends BaseRegularQuotesFragment<QuotesSubscription> implements RootContainerActivity.RootFragment {
   /**
    * Tied to the looper of the thread that builds the fragment. The adapter posts its scroll check
    * here so the check runs after the current message has finished.
    */
   private final Handler m_handler = new Handler();

   @Override
   public BaseQuotesAdapter createQuotesAdapter(QuotesModel quotesModel, boolean isOpenPageWithExistingData) {
      return new QuotesAdapter(quotesModel, isOpenPageWithExistingData);
   }

   @Override
   public QuotesSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... extraData) {
      // The layout type is read once, when the subscription is built, so later layout changes
      // don't reach this subscription.
      return new QuotesSubscription(key, layoutType());
   }

   @Override
   public void addOrRemoveFabPlaceHolder() {
      // The placeholder view is never touched directly. The adapter is told that all data changed,
      // so the visible rows get rebound. Does nothing while no page adapter exists.
      RecyclerView.Adapter currentAdapter = getCurrentAdapter();
      if (currentAdapter != null) {
         currentAdapter.notifyDataSetChanged();
      }
   }

   @Override
   public List<PageConfigContext> configItemsList() {
      List<PageConfigContext> items = new ArrayList<>();

      // Gives an empty list while a page animation runs, and also when there is no BaseActivity or
      // page tracker, so callers get no entries at all.
      if (isAnimationRunning()) {
         Logger.trace("animation is running - no Page Configurable");
         return items;
      }

      BaseActivity activity = getBaseActivity();
      if (activity == null) return items;
      PageTracker pageTracker = pageTracker();
      if (pageTracker == null) return items;
      QuotesModel watchlist = pageTracker.currentPage();

      PageConfigContext item;
      // An editable watchlist gets add (only below MAX_CONTRACTS), edit (only when it has rows)
      // and rename. A read-only watchlist gets save-as-copy instead, and only when cloud
      // watchlists are enabled.
      if (watchlist.isWatchlist()) {
         if (!watchlist.isReadOnly()) {
            if (watchlist.contracts().size() < QuotesModel.MAX_CONTRACTS) {
               PageConfigContext.PageConfigType menuItemType = PageConfigContext.PageConfigType.ACTION;
               item = new PageConfigContext(R.string.ADD_INSTRUMENT, menuItemType, this::onAddQuote, null, "AddInstrument", R.drawable.ic_tws_overflow_add);
               items.add(item);
            }

            if (!watchlist.contracts().isEmpty()) { //no rows - don't edit
               item = new PageConfigContext(R.string.EDIT_INSTRUMENTS, PageConfigContext.PageConfigType.ACTION, () -> openEditPage(activity), null, "EditSymbols", R.drawable.watchlist_edit);
               items.add(item);
            }
            // The same dialog id is reused for renaming a scanner, with a bundle that overrides
            // the dialog's page title.
            item = new PageConfigContext(R.string.RENAME_WATCHLIST, PageConfigContext.PageConfigType.ACTION, () -> showDialog(5), null, "EditWatchlistName", R.drawable.ic_rename);
            items.add(item);
         } else if (AppConfig.instance().features().cloudWatchlistsAllowed()) {
            item = new PageConfigContext(R.string.SAVE_AS_WATCHLIST, PageConfigContext.PageConfigType.ACTION, this::copyCurrentPage, null, "SaveAsWatchlist", R.drawable.ic_duplicate);
            items.add(item);
         }
      } else if (AppConfig.instance().features().scannerSaveAllowed() && watchlist.isScanner()) {
         item = new PageConfigContext(R.string.SAVE_AS_WATCHLIST, PageConfigContext.PageConfigType.ACTION, this::copyCurrentPage, null, "SaveAsWatchlist", R.drawable.ic_duplicate);
         items.add(item);

         if (!watchlist.isReadOnly() && ScannerSupport.isEditable(watchlist.scannerData())) {
            item = new PageConfigContext(R.string.EDIT_SCANNER, PageConfigContext.PageConfigType.ACTION, () -> {
               // Started with the EDIT_SCANNER request code, so the result comes back through
               // onActivityResultGuarded.
               startActivityForResult(ScannerIntents.createEditIntent(activity, watchlist.id(), watchlist.scannerData()), ResultCodes.EDIT_SCANNER);
            }, null, "EditScanner", R.drawable.watchlist_edit);
            items.add(item);

            item = new PageConfigContext(R.string.RENAME_SCANNER, PageConfigContext.PageConfigType.ACTION, () -> {
               Bundle bundle = new Bundle();
               bundle.putInt("BaseQuotesFragment.Dialog.Rename.PageTitle", R.string.RENAME_SCANNER);
               showDialog(5, bundle);
            }, null, "EditScannerName", R.drawable.ic_rename);

            items.add(item);
         }
      }

      // Thick full-width separators split the menu into groups: page actions, then create and
      // manage actions, then the column-sync switch.
      item = new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR);
      item.setFullWidth(true);
      item.setThick(true);
      items.add(item);

      item = new PageConfigContext(R.string.NEW_WATCHLIST, PageConfigContext.PageConfigType.ACTION, () -> {
         // The page limit is checked when the item is clicked, not when the menu is built. At the
         // limit a snackbar shows the limit number and the create dialog does not open.
         if (pageTracker.pageCount() >= pageNumberLimit()) {
            BaseUIUtil.showSnackbarWithText(activity, requireView(), AndroidResources.getFormattedString(R.string.MAXIMUM_NUMBER_OF_PAGES_EXCEEDED, Integer.toString(pageNumberLimit())), false);
         } else {
            showDialog(103);
         }
      }, null, "CreateNewWatchlist", R.drawable.ic_watchlist_new);
      items.add(item);

      // Adds a create entry for each of the two allowed scanner types that asks to appear in this
      // menu. Types that ask for a NEW label get the badge item type.
      for (AScannerType type : new AScannerType[]{AScannerType.allowedStockScanner(), AScannerType.allowedScanner()}) {
         if (type.showInQuotesContextMenu()) {
            PageConfigContext.PageConfigType configType = type.showNewLabel() ? PageConfigContext.PageConfigType.ACTION_NEW_BADGE : PageConfigContext.PageConfigType.ACTION;
            item = new PageConfigContext(type.titleNew(), configType, () -> {
               // The context is read again at click time because the fragment may have been
               // detached since the menu was built. A null context skips the launch.
               Context context = getContext();
               if (context != null) {
                  startActivity(type.intentToOpenScreen(context, null));
               }
            }, null, "CreateScanner", type.menuItemDrawable());
            items.add(item);
         }
      }

      // Needs both the cloud-watchlist feature and cloud storage that is already ready.
      if (AppConfig.instance().features().cloudWatchlistsAllowed() && SessionManager.instance().isCloudStorageReady()) {
         item = new PageConfigContext(R.string.MANAGE_WATCHLISTS, PageConfigContext.PageConfigType.ACTION, () -> {
            startActivity(WatchlistLibraryWebAppActivity.createIntent(activity, WatchlistLibraryWebAppSubscription.ScreenOpenMode.FROM_MONITOR, WatchlistToCcpStorageMgr.LibraryTab.USER));
         }, null, "BrowseLists", R.drawable.ic_watchlist_manage);
         items.add(item);
      }

      item = new PageConfigContext(R.string.MANAGE_COLUMNS, PageConfigContext.PageConfigType.ACTION, () -> onColumnsConfigure(activity), null, "EditColumns", R.drawable.ic_manage_columns);
      items.add(item);

      item = new PageConfigContext(R.string.MANAGE_TABS, PageConfigContext.PageConfigType.ACTION, this::openTabEditPage, null, "ManageTabs", R.drawable.ic_manage_tabs);
      items.add(item);

      // AccountSelector may add its own entries to the same list here, before the closing
      // separator.
      AccountSelector.addConfigItems(activity, items);

      item = new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR);
      item.setFullWidth(true);
      item.setThick(true);
      items.add(item);

      // The switch shows the current sync setting. Tapping it opens one dialog (202) when sync is
      // on and another (80) when it is off; the setting is not flipped here.
      item = new PageConfigContext(AndroidResources.getString(R.string.SYNC_COLUMNS), PageConfigContext.PageConfigType.SWITCH_DISMISS,
         () -> showDialog(PersistentSettings.instance.syncWatchlistColumns() ? 202 : 80),
         PersistentSettings.instance.syncWatchlistColumns(), "SyncWatchlistColumns");

      items.add(item);

      item = new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR);
      item.setFullWidth(true);
      item.setThick(true);
      items.add(item);

      return items;
   }

   @Override
   public boolean configItemsPresent() {
      return true;
   }

   @Override
   public BaseSubscription.SubscriptionKey createSubscriptionKey() {
      FragmentActivity activity = getActivity();
      // The parent key is set only when the host is a BaseActivity. Otherwise the quotes key gets
      // a null parent.
      BaseSubscription.SubscriptionKey activitySubscription = activity instanceof BaseActivity ? ((BaseActivity) activity).createSubscriptionKey() : null;
      return SubscriptionManager.quotesKey().withParent(activitySubscription);
   }

   @Override
   public boolean displayImportDialog() {
      return displayImportDialogIfNeeded();
   }

   @Override
   public void doPageSortOnFirstLayout() {
      // The sort is skipped if the swiper doesn't exist yet.
      QuotesPageSwiper pageSwiper = pageSwiper();
      if (pageSwiper != null) {
         pageSwiper.sortPages();
      }
   }

   @Override
   public String getTitle() {
      return AndroidResources.getString(R.string.WATCHLISTS);
   }

   @Override
   public void moveQuoteRows(String[] toWatchlists, Object[] symbolsGroups) {
      Quote currentWatchlist = getCurrentAdapter().page().contracts();
      for (int i = 0; i < toWatchlists.length; ++i) {
         final String name = toWatchlists[i];
         final List<String> symbols = Arrays.asList((String[]) symbolsGroups[i]);
         List<ContractDetailsBuilder> contracts = BaseUIUtil.filterList(currentWatchlist, new TaskFilter<ContractDetailsBuilder>() {
            @Override
            public boolean accept(ContractDetailsBuilder cb) {
               return symbols.contains(cb.conid());
            }
         });
         // The target is matched by its name, or by its id when it has no name. If several pages
         // match, the first one is used.
         List<QuotesModel> toWatchlist = BaseUIUtil.filterList(pageTracker().pages(), new TaskFilter<QuotesModel>() {
            @Override
            public boolean accept(QuotesModel qm) {
               String qmName = qm.name();
               if (StringUtils.isNotEmpty(qmName)) {
                  return StringUtils.textEquals(qmName, name);
               }
               return StringUtils.textEquals(qm.id(), name);
            }
         });
         if (!StringUtils.isEmpty(toWatchlist)) {
            QuotesModel watchlist = toWatchlist.get(0);
            List<ContractDetailsBuilder> cbs = watchlist.contracts();
            // Skips any contract whose conidEx is already in the target, so a repeated move adds
            // nothing. For example, if the target holds A and A and B are moved, only B is added.
            List<ContractDetailsBuilder> filtered = BaseUIUtil.filterList(contracts, new TaskFilter<ContractDetailsBuilder>() {
               @Override
               public boolean accept(ContractDetailsBuilder cb_2) {
                  for (ContractDetailsBuilder cb : cbs) {
                     if (StringUtils.equal(cb.conidEx(), cb_2.conidEx())) {
                        return false;
                     }
                  }
                  return true;
               }
            });
            // Changes the target model's list directly; no save is done in this method.
            watchlist.contracts().addAll(filtered);
            Logger.debug(String.format("QuotesFragment.moveQuoteRows '%s' to '%s'", contracts, watchlist));
         } else {
            Logger.warning(String.format("QuotesFragment.moveQuoteRows failed: didn't find '%s' watchlist", name));
         }
      }
   }

   @Override
   public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
      setActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onPageContentChanged(String[] conIdOrder) {
      Quote qt = getCurrentAdapter().page().contracts();

      // The loop runs over a copy because qt is changed inside it.
      List<ContractDetailsBuilder> newContracts = new ArrayList<>(qt);
      List<String> newOrder = Arrays.asList(conIdOrder);

      // Each contract that has a conid is removed and put back at its index in conIdOrder. For
      // example, with [A,B,C] and order [C,A,B]: A goes to index 1 giving [B,A,C], B goes to index
      // 2 giving [A,C,B], C goes to index 0 giving [C,A,B]. A conid missing from the order is
      // removed and not re-added.
      for (ContractDetailsBuilder c : newContracts) {
         String conid = c.conid();
         int newIndex = -1;
         if (StringUtils.isNotEmpty(conid)) qt.remove(c);
         if (StringUtils.isNotEmpty(conid)) newIndex = newOrder.indexOf(conid);
         if (newIndex >= 0) qt.add(newIndex, c);
      }
      // The new order is saved first, then the visible page is refreshed.
      pageTracker().savePages();
      getCurrentAdapter().refreshPage();
   }

   @Override
   public void onPostResumeGuarded() {
      super.onPostResumeGuarded();
      displayImportDialogIfNeeded();
   }

   @Override
   public void onResumeGuarded() {
      // Checked before super runs, so the first resume is detected even if a swiper exists once
      // super has returned.
      boolean initialOpen = pageSwiper() == null;
      super.onResumeGuarded();
      if (initialOpen) {
         requestPageSortOnFirstLayout();
      }
   }

   @Override
   public void onSymbolsEdited(Intent result) {
      super.onSymbolsEdited(result);

      // The cast relies on the current adapter being the QuotesAdapter built by
      // createQuotesAdapter. Clearing the flag lets the one-time landscape scroll run again after
      // an edit.
      QuotesAdapter adapter = (QuotesAdapter) getCurrentAdapter();
      if (adapter != null) {
         adapter.setAddRowScrolled(false);
         restoreCurrentPage();
      }
   }

   @Override
   public void tabClick() {
      Context context = getContext();

      if (context != null) {
         // Opens the watchlist library only when cloud watchlists and the tab-click flag are both
         // on. Otherwise it keeps the default tab behaviour. Does nothing when the fragment has no
         // context.
         if (AppConfig.instance().features().cloudWatchlistsAllowed() && FeatureFlags.libraryOnTabClick()) {
            startActivity(WatchlistLibraryWebAppActivity.createIntent(context, WatchlistLibraryWebAppSubscription.ScreenOpenMode.FROM_MONITOR, WatchlistToCcpStorageMgr.LibraryTab.USER));
         } else {
            super.tabClick();
         }
      }
   }

   public class QuotesAdapter extends RegularQuotesAdapter {

      public final QuotesModel watchlist;
      /**
       * Makes the landscape half-height scroll happen once per adapter, until
       * setAddRowScrolled(false) resets it.
       */
      public boolean addRowScrolled = false;

      public QuotesAdapter(QuotesModel page, boolean hasExistingData) {
         super(QuotesFragment.this, page, hasExistingData, QuotesFragment.this.m_tableRowListener, QuotesFragment.this.getSubscription(), "WATCHLIST");
         watchlist = page;
      }

      @Override
      public int getRowWidth() {
         // Narrows each row by two density units. With a density of 3.0 the row is 6 px narrower,
         // and the cast truncates any fraction.
         return (int) (super.getRowWidth() - 2 * BaseUIUtil.getDensity());
      }

      @Override
      public TableAdapter.RowHolder createViewHolder(View view) {
         // Holders made here are FakeRowViewHolder. Its views may be missing from a given layout
         // and are null-checked before use.
         return new FakeRowViewHolder(view);
      }

      @Override
      public void onRecyclerViewBound(RecyclerView recyclerView) {
         super.onRecyclerViewBound(recyclerView);

         m_handler.post(new Runnable() {
            @Override
            public void run() {
               // The post runs later, so the fragment may no longer be resumed by then. In that
               // case nothing is scrolled.
               if (!isResumed()) {
                  Logger.info("QuotesAdapter restore ignored since fragment already detached from activity");
                  return;
               }

               // Acts only on an empty page that has more than one child. The child at index 1 is
               // taken to be the add row.
               if (page().contracts().isEmpty() && recyclerView.getChildCount() > 1) {
                  View row = recyclerView.getChildAt(1);
                  if (row != null) {
                     // scroll the empty page by half its height, only once
                     if (!addRowScrolled && !BaseUIUtil.isPortrait(getContext())) {
                        addRowScrolled = true;
                        PageSwiper.PageControlHolder controlHolder = pageSwiper().currentPageHolder();
                        if (controlHolder != null) {
                           OneWayScrollPaceableRecyclerView view = controlHolder.recyclerView();
                           // Scrolls by half the list's current height; for example, 1200 px
                           // scrolls 600 px.
                           view.smoothScrollBy(0, view.getHeight() / 2);
                        }
                     }

                  } else {
                     Logger.warning("no ADD contract row found to adjust for page " + page());
                  }
               }
            }
         });
      }

      @Override
      public void onBindItem(EditableRow item) {
         // Every bind goes through onContentUpdated, so each bind also tells the subscription that
         // rows were updated.
         onContentUpdated((QuoteRow) item);
      }

      @Override
      public void onContentUpdated(QuoteRow item) {
         super.onContentUpdated(item);
         // Called after the base update, so the subscription sees the row as already updated.
         QuotesFragment.this.getSubscription().onRowsUpdated();
      }

      public void setAddRowScrolled(boolean addRowScrolled) {
         this.addRowScrolled = addRowScrolled;
      }

      public final boolean hasContracts() {
         // Counts only contracts that pass visibleRowFilter. A page whose contracts are all hidden
         // counts as having none.
         return !BaseUIUtil.filterList(watchlist.contracts(), BaseQuotesAdapter.visibleRowFilter).isEmpty();
      }

      public class FakeRowViewHolder extends TableAdapter.RowHolder implements View.OnClickListener {

         public final View addRow;
         public final TextView loadingText;

         public final View emptyRow;
         public final View copyRow;
         public final ContractsBinder contractBinder;

         public final View fabPlaceholder;

         public FakeRowViewHolder(View view) {
            super(view);

            Button addButton = view.findViewById(R.id.add_contract_button);
            if (addButton != null) {
               addButton.setOnClickListener(this);
            }
            loadingText = view.findViewById(R.id.FAKE_ROW_LOADING);
            addRow = view.findViewById(R.id.FAKE_ROW_ADD);
            emptyRow = view.findViewById(R.id.FAKE_ROW_EMPTY);
            copyRow = view.findViewById(R.id.FAKE_ROW_COPY);
            contractBinder = new ContractsBinder(view, -1);
            fabPlaceholder = view.findViewById(R.id.fab_placeholder);

            if (addRow != null) {
               addRow.setOnClickListener(this);
            }
            if (copyRow != null) {
               copyRow.setOnClickListener(this);
            }
         }

         public void bindContracts(List<ContractDetailsBuilder> contracts) {
            contractBinder.bind(contracts, ContractClarificationOrigin.CONTRACT_LIST);
         }

         @Override
         public void bindFakeRows() {
            boolean noData;

            if (AppConfig.isDebugLogging()) {
               Logger.debug("Quotes row inflate fake views add:" + addRow + " empty:" + emptyRow);
            }

            QuotesSubscription subscription = QuotesFragment.this.getSubscription();


            // Runs only when all four fake-row views exist in the layout. Layouts without them can
            // only reach the scanner branch below.
            if (loadingText != null && addRow != null && emptyRow != null && copyRow != null) {
               List<ContractDetailsBuilder> contracts = subscription.contractsToClarify();
               if (!watchlist.isReadOnly()) {
                  // With visible rows, the add row and FAB area show, and any contracts still to
                  // clarify are bound into the row.
                  if (hasContracts()) {
                     fabPlaceholder.setVisibility(View.VISIBLE); //fab area
                     addRow.setVisibility(View.VISIBLE);
                     emptyRow.setVisibility(View.GONE);
                     loadingText.setVisibility(View.GONE);
                     if (!contracts.isEmpty()) bindContracts(contracts);
                  } else {
                     // With no visible rows, the loading text shows until the subscription reports
                     // data; after that the empty row shows instead.
                     noData = !subscription.isDataLoaded();
                     fabPlaceholder.setVisibility(View.GONE);
                     addRow.setVisibility(View.GONE);
                     emptyRow.setVisibility(noData ? View.GONE : View.VISIBLE);
                     loadingText.setVisibility(noData ? View.VISIBLE : View.GONE);
                  }
                  copyRow.setVisibility(View.GONE);
               } else {
                  // A read-only page never shows add or empty rows. The copy row appears only when
                  // cloud watchlists are allowed.
                  fabPlaceholder.setVisibility(View.GONE);
                  addRow.setVisibility(View.GONE);
                  emptyRow.setVisibility(View.GONE);
                  if (!contracts.isEmpty()) bindContracts(contracts);

                  copyRow.setVisibility(AppConfig.instance().features().cloudWatchlistsAllowed() ? View.VISIBLE : View.GONE);

                  // Loading shows only while data isn't loaded and the page has no contracts at
                  // all.
                  noData = !subscription.isDataLoaded() && watchlist.contracts().isEmpty();
                  loadingText.setVisibility(noData ? View.VISIBLE : View.GONE);
               }

               if (AppConfig.isDebugLogging()) {
                  Logger.debug("Quotes row inflated fake views container:" + itemView + " add:" + addRow + " empty:" + emptyRow);
               }

               // Applied last, so it overrides any earlier VISIBLE. A page at MAX_CONTRACTS never
               // shows the add row.
               if (watchlist.contracts().size() >= QuotesModel.MAX_CONTRACTS) {
                  addRow.setVisibility(View.GONE);
               }
            }

            // handle scanner empty list
            if (emptyRow == null && watchlist.isScanner()) {
               // In a scanner layout without an empty row, the empty text shows only with zero
               // contracts. It reads NO_DATA once data is loaded and LOADING before that. The
               // spacer shows only when there are rows.
               boolean displayScannerEmptyView = watchlist.contracts().size() == 0;
               TextView emptyListView = itemView.findViewById(R.id.empty_list_view_text);
               if (emptyListView != null) {
                  BaseUIUtil.setVisibleOrGone(emptyListView, displayScannerEmptyView);
                  emptyListView.setText(subscription.isDataLoaded() ? R.string.NO_DATA : R.string.LOADING);

                  View spacer = itemView.findViewById(R.id.scanner_fakerow_spacer);
                  BaseUIUtil.setVisibleOrGone(spacer, !displayScannerEmptyView);
               }
            }
         }

         @Override
         public void onClick(View v) {
            // Passes the holder's own position, so the adapter knows which fake row was clicked.
            QuotesAdapter.this.onFakeRowClick(position);
         }
      }
   }
}
