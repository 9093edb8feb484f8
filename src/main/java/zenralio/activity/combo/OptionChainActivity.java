/*
 * The screen's state lives in a ComboState, which onCreateGuarded reuses or creates and keeps in
 * store. The chain's selector, leg opener and quote requester, as well as the legs panel, are
 * wired to that state, and onDestroyGuarded unhooks them. subscribe sends one chain request for
 * the expiry in focus, and its replies are posted to the UI thread. onChainReply folds the replies
 * into rows keyed by strike until a closing reply pushes them to the table and panel. Every change
 * of expiry, whether from the spinner, the selector or a leg, goes through selectPage, which
 * clears the rows and subscribes again. tradeLeg and tradeCombo turn the selected legs into an
 * order ticket.
 */
package zenralio.activity.combo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.brarovia.FieldTags;
import app.contracts.OptionChainSelectedLeg;
import app.contracts.select.BriteZaListener;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts.select.OptionOrderState;
import app.contracts2.ConidEx;
import app.contracts2.ContractSection;
import app.contracts2.SecurityType;
import contract.ContractDetailsBuilder;
import contract.BriteZa;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import app.contracts.ContractRequest;
import app.contracts.LegContractDescription;
import app.contracts.OptionChain;
import app.contracts.OptionChainLegData;
import app.contracts2.OptionRight;
import app.ui.optionchain.LegDetailsRequest;
import app.ui.optionchain.OptionChainPanel;
import app.ui.optionchain.PageTracker;
import app.ui.optionchain.RecordHeaderRow;

import control.AppConfig;
import control.Record;
import control.RecordListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import messages.ApiError;
import messages.MessageType;

import option.chain.OptionChainActivityAdapter;
import option.chain.OptionChainTableAdapter;

import strings.StringUtils;

import utils.ExpiryData;

import zenralio.activity.base.BaseActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.combo.ComboState;
import zenralio.shared.activity.combo.OptionChainRow;
import zenralio.shared.ui.PageFlipper;

/**
 * The option chain of one underlying: the strikes of the chosen expiry with the call and put
 * quotes on either side, and the panel of the legs selected for a combo with their net price.
 * The chain comes from the server as one "C" reply per strike and right; the combo state is kept
 * under the option chain key, so the legs survive the screen.
 */
public class OptionChainActivity extends BaseActivity {
  /**
   * Intent extra keys written by getStartActivityIntent; onCreateGuarded reads only the conidEx
   * and symbol ones.
   */
  public static final String EXTRA_CONIDEX = "zenralio.intent.option.chain.conidex";
  public static final String EXTRA_SYMBOL = "zenralio.intent.option.chain.symbol";
  public static final String EXTRA_SEC_TYPE = "zenralio.intent.option.chain.sectype";
  public static final String EXTRA_TYPE = "zenralio.intent.option.chain.type";
  public static final String EXTRA_FORCED = "zenralio.intent.option.chain.forced";

  public ComboState comboState;
  public OptionChainActivityAdapter chainView;
  public OptionChainTableAdapter tableAdapter;
  public OptionChainPanel panel;
  public RecordHeaderRow headerRow;
  public Record record;
  public Spinner expirySpinner;
  public TextView messageView;
  /**
   * Rows keyed by strike string; LinkedHashMap keeps the order in which strikes first arrived, and
   * that is the order setRows receives them in. Cleared whenever the expiry changes.
   */
  public final Map<String, OptionChainRow> rows = new LinkedHashMap<>();
  public ExpiryData expiries = new ExpiryData();
  /**
   * Id of the latest chain request; each reply handler compares its own id with it, so replies to
   * a superseded request are dropped.
   */
  public String chainRequestId;
  /**
   * True while onExpiriesLoaded refills the spinner, so the spinner's selection listener does not
   * call selectPage during the refill.
   */
  public boolean settingExpiries;

  /**
   * Packs the underlying's conidEx key, symbol, type codes and forced flag, plus the caller's
   * counter under INTENT_COUNTER.
   */
  public static Intent getStartActivityIntent(Activity activity, String conidExKey, String symbol, String secTypeCode,
                                              String typeCode, boolean forced, int counter) {
    Intent intent = new Intent(activity, OptionChainActivity.class);
    intent.putExtra(EXTRA_CONIDEX, conidExKey);
    intent.putExtra(EXTRA_SYMBOL, symbol);
    intent.putExtra(EXTRA_SEC_TYPE, secTypeCode);
    intent.putExtra(EXTRA_TYPE, typeCode);
    intent.putExtra(EXTRA_FORCED, forced);
    intent.putExtra(INTENT_COUNTER, counter);
    return intent;
  }

  @Override
  public void onCreateGuarded(Bundle savedInstanceState) {
    super.onCreateGuarded(savedInstanceState);
    setContentView(R.layout.option_chain_activity);
    // An existing combo state is reused, so its legs carry over from an earlier visit; a new one
    // is kept in store under the option chain key.
    comboState = ComboState.current();
    if (comboState == null) {
      comboState = new ComboState(ComboState.OPTION_CHAIN_KEY);
      BaseSubscription.keepInStore(comboState);
    }
    Intent intent = getIntent();
    String conidEx = intent.getStringExtra(EXTRA_CONIDEX);
    String symbol = intent.getStringExtra(EXTRA_SYMBOL);
    // A missing or empty symbol, or the same symbol as before, keeps the stored underlying with
    // its legs and expiry; the expiry is reset to null so the next request names no expiry.
    if (StringUtils.isNotEmpty(symbol) && !symbol.equals(comboState.getSymbol())) {
      // another underlying: the legs of the previous one are dropped
      comboState.getOptionChain().clearLegs();
      comboState.setUnderlying(conidEx, symbol);
      comboState.setExpiry(null);
    }
    chainView = new OptionChainActivityAdapter(this);
    messageView = findViewById(R.id.option_chain_message);
    expirySpinner = findViewById(R.id.option_chain_expiries);
    tableAdapter = new OptionChainTableAdapter(this, comboState, (ListView) findViewById(R.id.option_chain_list));
    tableAdapter.bindHeader((LinearLayout) findViewById(R.id.option_chain_columns));

    OptionChain chain = comboState.getOptionChain();
    // An index outside the loaded expiries is ignored; a valid one moves the spinner, whose
    // listener then leads to selectPage.
    chain.setSelector(new OptionChain.Selector() {
      @Override
      public void select(int index) {
        if (index >= 0 && index < expiries.size()) {
          expirySpinner.setSelection(index);
        }
      }
    });
    // Opening a leg only switches the chain to that leg's expiry page.
    chain.setLegOpener(new OptionChain.LegOpener() {
      @Override
      public void openLeg(OptionChainLegData legData, OptionRight right, String expiry, boolean scroll, boolean select) {
        selectPage(expiry);
      }
    });
    // When the combo state asks for quotes, the whole chain of the current expiry is requested
    // again.
    comboState.setQuoteRequester(new ComboState.QuoteRequester() {
      @Override
      public void requestQuotes(OptionChain optionChain) {
        subscribe();
      }
    });
    View clear = findViewById(R.id.option_chain_clear_legs);
    View update = findViewById(R.id.option_chain_update_quotes);
    // Clearing the legs is followed by tableAdapter.update so the table redraws from the emptied
    // leg list.
    clear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        comboState.getOptionChain().clearLegs();
        tableAdapter.update();
      }
    });
    update.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        comboState.updateQuotes(true);
      }
    });
    // The panel gets the same clear and update buttons whose listeners were just set.
    panel = new OptionChainPanel(findViewById(R.id.option_chain_legs_panel), clear, update, comboState);
    findViewById(R.id.option_chain_trade).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tradeLeg();
      }
    });

    // Without an underlying only the message is shown: record, headerRow and the spinner listener
    // are never set, and no request is sent.
    if (StringUtils.isEmpty(comboState.getSymbol())) {
      showMessage(getString(R.string.option_chain_no_contract));
      return;
    }
    // An empty conidEx uses Record.EMPTY_RECORD, so headerRow always gets a non-null record.
    record = StringUtils.isNotEmpty(comboState.getConidEx()) ? AppConfig.instance().getRecord(comboState.getConidEx()) : Record.EMPTY_RECORD;
    headerRow = new RecordHeaderRow(chainView, findViewById(android.R.id.content), record, comboState.getSymbol());
    expirySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!settingExpiries) {
          selectPage(expiries.getAt(position));
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    // First request, for the expiry held in the state; this is null for a newly chosen underlying.
    subscribe();
  }

  @Override
  public void onDestroyGuarded() {
    // The stored combo state outlives this screen, so the callbacks set in onCreateGuarded, which
    // capture this activity, are removed from it here.
    OptionChain chain = comboState != null ? comboState.getOptionChain() : null;
    if (chain != null) {
      chain.setSelector(null);
      chain.setLegOpener(null);
      comboState.setQuoteRequester(null);
    }
    // panel is null if creation stopped before building it.
    if (panel != null) {
      panel.clear();
    }
    super.onDestroyGuarded();
  }

  @Override
  public ComboState getSubscription() {
    return comboState;
  }

  public OptionChainTableAdapter getCurrentAdapter() {
    return tableAdapter;
  }

  public PageTracker pageTracker() {
    return comboState.pageTracker();
  }

  /** Asks the chain of the expiry in focus (the first expiry when none is chosen yet). */
  public void subscribe() {
    // The request carries the symbol, the option security type and the expiry in focus; the
    // trailing arguments stay null.
    ContractRequest request = ContractRequest.create(AppConfig.instance().nextRequestId(), comboState.getSymbol(),
        ComboState.SEC_TYPE_OPTION, null, Boolean.TRUE, comboState.getExpiry(), null, null, null, null, null, null, null);
    // The one-slot array lets the anonymous handler read the id assigned after sendRequest
    // returns. Because the handler compares it with chainRequestId by reference, once a later
    // subscribe replaces chainRequestId, replies to the older request no longer reach
    // onChainReply.
    final String[] sentId = new String[1];
    sentId[0] = chainRequestId = AppConfig.instance().sendRequest(request, new AppConfig.MessageHandler() {
      @Override
      public void onMessage(final ApiError reply) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (sentId[0] == chainRequestId) {
              onChainReply(reply.header());
            }
          }
        });
      }

      @Override
      public void onFailure(final String reason) {
        // Failures are not filtered by request id: the reason is shown and the combo state is told
        // the quote update ended.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showMessage(reason);
            onFail();
          }
        });
      }
    });
  }

  /** One strike and right of the chain: its row is made or updated. The last reply ends the update. */
  public void onChainReply(MessageType message) {
    String expiry = FieldTags.EXPIRY.getString(message);
    // The expiry list is read only while no expiries are loaded, so it is taken from the first
    // reply carrying a non-empty one; for example, "a;b;c" gives three spinner entries.
    if (expiries.isEmpty()) {
      String list = FieldTags.EXPIRY_LIST.getString(message);
      if (StringUtils.isNotEmpty(list)) {
        ExpiryData loaded = new ExpiryData();
        for (String e : list.split(";")) {
          loaded.add(e);
        }
        onExpiriesLoaded(loaded, null, null, null);
      }
    }
    // A reply for another expiry than the state's makes the state adopt that expiry and empties
    // the rows, so rows never mix expiries. For example, after a request with a null expiry, the
    // first reply's expiry becomes the current one.
    if (expiry != null && !expiry.equals(comboState.getExpiry())) {
      comboState.setExpiry(expiry);
      rows.clear();
    }
    LegContractDescription leg = new LegContractDescription(message);
    String strike = leg.getStrike();
    if (strike != null) {
      // A strike seen for the first time gets a new row. For example, a reply for strike "100"
      // with a call right fills that row's call side, and a later "100" put reply updates the same
      // row's put side.
      OptionChainRow row = rows.get(strike);
      if (row == null) {
        row = new OptionChainRow(strike);
        rows.put(strike, row);
      }
      // Any right that does not map to CALL, including a missing one read as "", fills the put
      // side.
      boolean isCall = OptionRight.fromPrefix(StringUtils.nullToEmpty(FieldTags.RIGHT.getString(message))) == OptionRight.CALL;
      row.update(isCall, leg.getLegConidex(), leg.getSnapshot());
    }
    // Only a reply whose flag is not TRUE, whether false or absent, publishes the batch. The table
    // gets a fresh list of the rows in arrival order, the combo state is told the quotes are
    // updated, the panel refreshes and the loading message may hide.
    if (!Boolean.TRUE.equals(FieldTags.FLAG.getBoolean(message))) {
      tableAdapter.setRows(new ArrayList<>(rows.values()));
      comboState.onQuotesUpdated();
      panel.refresh();
      hideLoading();
    }
  }

  public void hideLoading() {
    // The message hides only when it is visible and the table has rows, so an error or empty-chain
    // message stays on screen.
    if (messageView.getVisibility() == View.VISIBLE && !tableAdapter.getRows().isEmpty()) {
      messageView.setVisibility(View.GONE);
    }
  }

  public void showMessage(String message) {
    messageView.setText(message);
    messageView.setVisibility(View.VISIBLE);
  }

  /** The expiries of the underlying for the expiry selector; only the first list is used. */
  public void onExpiriesLoaded(ExpiryData d1, ExpiryData d2, ExpiryData d3, ExpiryData d4) {
    if (d1 == null) {
      return;
    }
    expiries = d1;
    settingExpiries = true;
    ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, new ArrayList<Object>(d1));
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    expirySpinner.setAdapter(adapter);
    // When the current expiry is null or not in the list, indexOf gives -1 and Math.max selects
    // the first entry instead.
    int index = d1.indexOf(comboState.getExpiry());
    expirySpinner.setSelection(Math.max(index, 0));
    settingExpiries = false;
  }

  /** Shows the chain of the expiry. */
  public void selectPage(String expiry) {
    // A null expiry or the one already shown does nothing, so echoing the current selection never
    // resends the request.
    if (expiry == null || expiry.equals(comboState.getExpiry())) {
      return;
    }
    comboState.setExpiry(expiry);
    rows.clear();
    pageTracker().track();
    subscribe();
  }

  public void onExchangeChoicesLoaded(ExpiryData exchanges) {
    onExpiriesLoaded(exchanges, null, null, null);
  }

  /** Whether the symbol is the chain's underlying. */
  public boolean onExchangeChanged(String symbol) {
    // True only for a non-null symbol equal to the chain's underlying.
    return symbol != null && symbol.equals(comboState.getSymbol());
  }

  /** A tap on a leg of the chain selects it as a leg of the combo; false when refused. */
  public boolean onLegClick(OptionChainLegData leg, OptionRight right, String strike, boolean isCallSide) {
    // The leg is added under the chain's current expiry; addLeg's result is returned unchanged.
    return comboState.addLeg(leg, right, comboState.getExpiry(), false);
  }

  public void requestLegDetails(LegDetailsRequest request, List legs) {
    comboState.updateQuotes(true);
  }

  public void onFail() {
    comboState.onQuotesUpdated();
  }

  public void openChainSettings(String message) {
    showMessage(message);
  }

  public void onModeChanged(boolean visible) {
    // Shows or hides the legs panel; showComboLegsSelection uses it to show the panel.
    findViewById(R.id.option_chain_legs_panel).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void refreshStockLegButton() {
    panel.reload(false);
  }

  public void showComboOptionsSelection() {
    panel.setEditMode(true);
  }

  public void dismissComboOptionsSelection() {
    panel.setEditMode(false);
  }

  public void showComboLegsSelection() {
    onModeChanged(true);
  }

  public void dismissComboLegsSelection() {
    panel.reload(false);
  }

  public void onComboBuilder() {
    // Flips strategy mode and reloads the panel so it reflects the new mode.
    comboState.setStrategyMode(!comboState.isStrategyMode());
    panel.reload(false);
  }

  public void onSettingsChanged() {
    tableAdapter.update();
  }

  public void swipeAnimationEnded() {
    tableAdapter.update();
  }

  /** The chain has no page flipper; expiries are chosen in the selector. */
  public PageFlipper swiper() {
    return null;
  }

  /**
   * Both listeners return headerRow, which is null when the screen has no underlying.
   */
  public RecordListener pricePanelListenable() {
    return headerRow;
  }

  public RecordListener headerListenable() {
    return headerRow;
  }

  /**
   * The chosen leg goes to the order ticket: an option order state of the underlying asks the
   * server for the option of the leg's expiry, right and strike, and builds the ticket's contract
   * from it; the ticket opens with the leg's side and quantity.
   */
  public void tradeLeg() {
    List legs = comboState.getOptionChain().getSelectedLegs();
    if (legs.isEmpty()) {
      return;
    }
    // With more than one selected leg, the legs are traded together as a combination rather than
    // as a single option.
    if (legs.size() > 1) {
      tradeCombo(legs);
      return;
    }
    final OptionChainSelectedLeg leg = (OptionChainSelectedLeg) legs.get(0);
    // A one-slot array lets the TicketOpener callbacks reach the state that is built with that
    // opener.
    final OptionOrderState[] state = new OptionOrderState[1];
    state[0] = new OptionOrderState(new TicketOpener() {
      @Override
      public void onCancel() {
        // the option arrived: it becomes the state's contract, which is handed on when submittable
        if (state[0].getSelectedOption() != null && state[0].getContractDescription() == null) {
          state[0].setContractDescription(state[0].getSelectedOption().getItem());
          if (state[0].isSubmittable()) {
            state[0].submitRequest();
          }
        }
      }

      @Override
      public void onItemSelected(ContractSelectedParcelable contract) {
        // The ticket opens with the leg's side char and passes the leg quantity as a double order
        // size.
        startActivity(BaseOrderEditFragment.getStartIntent(OptionChainActivity.this, null, null, contract, leg.getSideChar(), null, null, null)
            .putExtra("zenralio.act.contractdetails.orderSize", (double) leg.getQuantity()));
      }
    });
    ConidEx underlying = new ConidEx(comboState.getConidEx());
    // The sec-type string joins the option type, SMART, the record's currency (empty when null)
    // and the underlying conid, each separated by a colon.
    ContractSection section = ContractSection.create(underlying.conid(), comboState.getSymbol(), comboState.getSymbol(),
        underlying.getExchange(), ComboState.SEC_TYPE_OPTION + ":SMART:" + StringUtils.nullToEmpty(record.getCurrency()) + ":" + underlying.conid());
    // The underlying section is given first, then the leg's expiry, right and strike are set, and
    // retryQuote asks the server for the matching option.
    state[0].onContractReceived(section, section.getContracts().get(0), true, BriteZa.QuickAddToWatchlist.NONE);
    state[0].setSymbol(comboState.getSymbol());
    state[0].setExpiry(leg.getExpiry());
    // Any right other than CALL is sent as "Put".
    state[0].setRight(leg.getRight() == OptionRight.CALL ? "Call" : "Put");
    state[0].setStrike(leg.getLegData().strike);
    state[0].retryQuote();
  }

  /**
   * Several chosen legs go to the ticket as one order of their combination (a BAG contract whose
   * conidEx lists each leg's option with its ratio, negative for a sold leg: "0;;;conid/1,conid/-1@SMART"),
   * bought once.
   */
  public void tradeCombo(List legs) {
    StringBuilder conidEx = new StringBuilder("0");
    for (int i = 0; i < legs.size(); i++) {
      OptionChainSelectedLeg leg = (OptionChainSelectedLeg) legs.get(i);
      // Each leg's quantity becomes its ratio, with a minus sign for a sold leg. For example,
      // buying 1 of one option and selling 2 of another gives ratios 1 and -2.
      conidEx.append(i == 0 ? ConidEx.LEGS_SEPARATOR : ConidEx.LEG_SEPARATOR).append(ConidEx.parseConid(leg.getLegData().getLegConidex()))
          .append(ConidEx.RATIO_SEPARATOR).append(leg.getSelectedSide().isBuy() ? leg.getQuantity() : -leg.getQuantity());
    }
    ContractSelectedParcelable contract = new ContractSelectedParcelable(new ContractDetailsBuilder(new ConidEx(conidEx + ConidEx.EXCHANGE_SEPARATOR + "SMART"),
        comboState.getSymbol(), SecurityType.BAG.getCode(), null));
    // The order is a buy of size 1, because each leg's own side and quantity are already carried
    // in the ratios.
    startActivity(BaseOrderEditFragment.getStartIntent(this, null, null, contract, 'B', null, null, null)
        .putExtra("zenralio.act.contractdetails.orderSize", 1d));
  }

  /** The owner of the chain's option order state: it shows the state's messages and opens the ticket. */
  public abstract class TicketOpener implements BriteZaListener {
    /**
     * Most listener callbacks do nothing; onSearch shows the state's message on the chain screen,
     * and tradeLeg supplies onCancel and onItemSelected.
     */
    public void onRefreshRequested() {
    }

    public void onClear() {
    }

    public void onSearch(String message) {
      showMessage(message);
    }

    public void onSymbolChosen(String symbol, String exchange) {
    }

    public void onItemsSelected(ContractSelectedParcelable[] contracts) {
    }

    public void onQuickAdd(BriteZa.QuickAddToWatchlist action) {
    }

    public void onQuickAddAll(List actions, BriteZa.QuickAddToWatchlist action) {
    }

    public void onSearchResult(String requestQuery, String requestId, List results, List typeResults, String redirect) {
    }
  }

  /** Whether the chain has an underlying to show. */
  public boolean targetActivityIsDefined() {
    // Uses the same test as the early return in onCreateGuarded.
    return StringUtils.isNotEmpty(comboState.getSymbol());
  }
}
