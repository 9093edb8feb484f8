/*
 * Keeps the selection and quote state for picking an option contract (symbol, expiry, right,
 * strike) and drives three request flows: strike chains through handleSubscribe and
 * subscribeToQuotes, option quotes through handleQuoteRequest and handleQuoteUpdate, and a
 * contract lookup through placeOrder. Answers are stored in cache entries keyed by a ChainRequest,
 * with quotes nested under a joined option key, so a repeated request can be answered from the
 * cache. Each outgoing request starts a timeout timer, and each answer cancels it. The noData,
 * failed and placing flags tell the timeout which error flag to raise. Most state changes are
 * reported to the owner listener through onCancel.
 */
package app.contracts.select;

import zenralio.shared.app.BaseTwsPlatform;

import contract.Contract;
import contract.ContractOptions;
import contract.BriteZa;
import contract.ContractUtils;

import control.AppConfig;

import app.resources.AndroidResources;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import k.ContractSpec;

import oc.ChoiceItem;

import org.json.JSONObject;

import app.contracts2.ChainRequest;
import app.contracts2.ConidEx;
import app.contracts2.ContractDescription;
import app.contracts2.ContractDetails;
import app.contracts2.ContractSection;
import app.contracts2.SecurityType;
import app.contracts2.SessionContext;
import app.contracts2.SymbolSearchResult;

import app.brarovia.FieldTags;

import utils.CommonUtils;
import utils.ItemList;
import utils.MessageBuilder;
import utils.TimerThread;

import app.resources.ids.StringIds;

import strings.StringUtils;

public class OptionOrderState extends BriteZaCache
{
    /**
     * The "Call" value here is the literal that selectMatchingStrike and getDisplayedPrices
     * compare getRight against; any other right is handled as a put.
     */
    public static final ChoiceItem[] RIGHT_CHOICES = new ChoiceItem[] {
            new ChoiceItem("Call", AndroidResources.getString(StringIds.CALL_LABEL)),
            new ChoiceItem("Put", AndroidResources.getString(StringIds.PUT_LABEL))
    };
    /**
     * Nested key used in place of an empty joined option key by handleQuoteRequest,
     * handleQuoteUpdate and lookupQuotes, so cache writes and reads land on the same slot.
     */
    public static final String EMPTY_KEY = BriteZaCache.joinKey("NO_RIGHT", "NO_STRIKE", "NO_DVD_PROTECT", "NO_CLASS", "NO_MULTIPLIER");
    /**
     * Guards the timer field between cancelTimer and the timeout callback, which run on different
     * threads.
     */
    public final Object lock = new Object();
    public final BriteZaListener owner;
    /**
     * Raw list replaced on each successful placeOrder answer; copyStateInto copies its elements
     * into the target's own list.
     */
    public final List entries = new ArrayList<>();
    public boolean refreshing = false;
    /**
     * Set while a quote request is outstanding; a timeout then raises noRight, and
     * getSelectedOption returns null until it is cleared.
     */
    public boolean noData;
    public boolean placing;
    /**
     * Raised when no strike is available or strike loading timed out; cleared when a chain arrives
     * for the current symbol and expiry.
     */
    public boolean noStrike;
    public boolean noRight;
    public String statusMessage;
    public String symbol;
    public String expiry;
    public String right;
    public String strike;
    /**
     * Key into the option-group table last applied by applyQuoteResult; null lets the next result
     * choose one.
     */
    public String selectedKey;
    public String pricingKey;
    public String expiryDate;
    public String tradeSource;
    public ContractOptions.OptionLeg bidTick;
    public ContractOptions.OptionLeg askTick;
    public ContractOptions.OptionLeg lastTick;
    public String detail;
    public ContractUtils.ContractEntry contractDetails;
    public ContractOptions.OptionLeg comboTicks;
    public BriteZaCache.SymbolItem selectedOption;
    public TimerThread timer;
    public boolean requestPending;
    public JSONObject json;
    public boolean forced;
    public boolean failed;
    public boolean refreshRequested;
    /**
     * Becomes true once a placeOrder request is answered, whether it succeeded or failed;
     * placeOrder and resetState set it back to false.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);

    public OptionOrderState(BriteZaListener listener)
    {
        owner = listener;
    }

    /**
     * Returns null while a strike chain is loading (failed is true from handleSubscribe until
     * selectMatchingStrike runs); otherwise an override strike from the base class wins over the
     * local field.
     */
    public String resolveStrike()
    {
        return failed ? null : getOverrideStrike() != null ? getOverrideStrike() : strike;
    }

    public void setStrike(String value)
    {
        strike = value;
    }

    public String getExpiryDate()
    {
        return expiryDate;
    }

    public void setRefreshing(boolean value)
    {
        refreshing = value;
    }

    public void setExpiryDate(String value)
    {
        expiryDate = value;
    }

    public boolean isRefreshing()
    {
        return refreshing;
    }

    /**
     * Cancels any running timer first so only one is live, then starts a 10 000 ms timer whose
     * work is posted to the UI thread.
     */
    public final void startTimeoutTimer()
    {
        cancelTimer();
        timer = new TimerThread("TIMEOUT", 10_000L, 0L, new Runnable() {
            @Override
            public void run()
            {
                BaseTwsPlatform.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // cancelTimer nulls the field under this same lock, so a timer that fires
                        // after its request was answered changes no status.
                        synchronized (lock)
                        {
                            // Only report a timeout if the request has not been answered meanwhile
                            if (timer != null)
                            {
                                statusMessage = AndroidResources.getString(StringIds.TIMEOUT_MESSAGE);
                                placing = false;
                                // The flag that was raised tells which request timed out: a quote
                                // (noData) becomes noRight, and a strike chain (failed) becomes
                                // noStrike.
                                if (noData)
                                {
                                    noRight = true;
                                }

                                if (failed)
                                {
                                    noStrike = true;
                                }
                            }

                            // Runs even when the timer was cancelled meanwhile, so the owner is
                            // notified either way.
                            owner.onCancel();
                        }
                    }
                });
            }
        });
        timer.start();
    }

    /**
     * For the futures security type only, drops the cached quote slot keyed by the pricing key
     * alone (the other key parts are null). Then it clears the ask, expiry-date, last and
     * trade-source values. Bid and pricing key are kept.
     */
    public void releaseQuotes()
    {
        if (CommonUtils.isSame(getSelection().getSecurityTypeHint(), SecurityType.FUTURES.getCode()))
        {
            ChainRequest entrySelector = new ChainRequest().withSymbol(getSymbol()).withExpiry(getExpiry()).withFlag(isFlagged());
            BriteZaCache.CacheEntry entry = getEntry(entrySelector);
            if (entry != null)
            {
                String optionKey = BriteZaCache.joinKey(null, null, getPricingKey(), null, null);
                entry.removeNested(optionKey);
            }
        }

        askTick = null;
        expiryDate = null;
        lastTick = null;
        tradeSource = null;
    }

    /**
     * Nulling the field, not only cancelling it, is what lets a timeout callback that is already
     * queued skip its status changes.
     */
    public final void cancelTimer()
    {
        synchronized (lock)
        {
            if (timer != null)
            {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * After the base check, the request can be submitted when contract details are present or no
     * symbol is entered. A symbol with no details yet gives false.
     */
    @Override
    public boolean isSubmittable()
    {
        if (!isValidState())
        {
            return false;
        }

        boolean hasSymbol = !StringUtils.isEmpty(getCurrentSymbol());
        return !StringUtils.isNull(contractDetails) || !hasSymbol;
    }

    public void clearTickKeys()
    {
        askTick = null;
        expiryDate = null;
    }

    public boolean isNoStrike()
    {
        return noStrike;
    }

    /**
     * True when the base reports data or when any of the last, bid or ask legs holds at least one
     * choice.
     */
    @Override
    public boolean hasQuoteData()
    {
        if (super.hasQuoteData())
        {
            return true;
        }
        else if ((lastTick == null || CommonUtils.isEmpty(lastTick.getChoices())) && (bidTick == null || CommonUtils.isEmpty(bidTick.getChoices())) && (askTick == null || CommonUtils.isEmpty(askTick.getChoices())))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public void clearLastQuote()
    {
        lastTick = null;
        tradeSource = null;
    }

    public boolean isFailed()
    {
        return failed;
    }

    public JSONObject getJsonData()
    {
        return json;
    }

    public void setForced(boolean forced)
    {
        this.forced = forced;
    }

    public void setJsonData(JSONObject jsonObject)
    {
        json = jsonObject;
    }

    public boolean isForced()
    {
        return forced;
    }

    /**
     * Builds a single-contract request from the current description and details and hands it to
     * the owner. It then clears every override and the description, so later lookups fall back to
     * this object's own fields.
     */
    @Override
    public void addToWatchlist(ContractDetails details, BriteZa.QuickAddToWatchlist watchlist)
    {
        ContractRequest request = buildRequest(getContractDescription(), details, null, null);
        List list = new ArrayList<>();
        list.add(request.getContract());
        owner.onQuickAddAll(list, watchlist);
        setExpiryOverride(null);
        setSymbolOverride(null);
        setRightOverride(null);
        setOverrideStrike(null);
        setContractDescription(null);
    }

    public boolean isPlacing()
    {
        return placing;
    }

    public ContractOptions.OptionLeg getAskTick()
    {
        return askTick;
    }

    @Override
    public void handleWatchlistChoice(BriteZa.QuickAddToWatchlist choice)
    {
        // Choosing NONE asks the owner for a refresh before the base handles the choice.
        if (choice == BriteZa.QuickAddToWatchlist.NONE)
        {
            owner.onRefreshRequested();
        }

        super.handleWatchlistChoice(choice);
    }

    public List getEntries()
    {
        return entries;
    }

    /**
     * Answers from the cache when the entry for this request already holds option groups under the
     * joined key. Otherwise it marks noData, shows a loading message, starts the timeout and
     * delegates to the base to fetch.
     */
    @Override
    public void handleQuoteRequest(ChainRequest builder)
    {
        noRight = false;
        BriteZaCache.CacheEntry entry = getEntry(builder);
        String optionKey = null;
        Hashtable options = null;
        if (entry != null)
        {
            optionKey = BriteZaCache.joinKey(builder.getRight(), builder.getStrike(), builder.getPricingKey(), builder.getExpiryDate(), builder.getTradeSource());
            // An empty joined key maps to EMPTY_KEY, the same slot handleQuoteUpdate writes to.
            if (StringUtils.isEmpty(optionKey))
            {
                optionKey = EMPTY_KEY;
            }

            options = entry.getNested(optionKey);
        }

        // Only a null table counts as a miss; an empty table cached by handleQuoteUpdate is
        // treated as a hit and yields noRight.
        if (options == null)
        {
            startTimeoutTimer();
            noData = true;
            statusMessage = AndroidResources.getString(StringIds.LOADING_MESSAGE);
            owner.onCancel();
            super.handleQuoteRequest(builder);
        }
        else
        {
            detail = entry.getValue(optionKey);
            applyQuoteResult(builder, options);
        }
    }

    public boolean isLoading()
    {
        return loading.get();
    }

    /**
     * With a cached chain for this symbol and expiry, the strike is settled at once. Otherwise
     * failed marks strike loading, which makes resolveStrike return null and a timeout raise
     * noStrike.
     */
    @Override
    public void handleSubscribe(String symbol, String expiry)
    {
        noStrike = false;
        noRight = false;
        ChainRequest entrySelector = new ChainRequest().withSymbol(symbol).withExpiry(expiry).withFlag(isFlagged());
        BriteZaCache.CacheEntry entry = getEntry(entrySelector);
        if (entry != null)
        {
            selectMatchingStrike(symbol, expiry, entry.getSymbols(), entry.getContracts());
        }
        else
        {
            startTimeoutTimer();
            failed = true;
            statusMessage = AndroidResources.getString(StringIds.LOADING_STRIKES_MESSAGE);
            owner.onCancel();
            super.handleSubscribe(symbol, expiry);
        }
    }

    /**
     * Does nothing unless a tick leg is held. In that case it removes the cache entry for the
     * current symbol and expiry and clears ticks, pricing key, trade source and expiry date.
     */
    public void releaseAllTicks()
    {
        if (bidTick != null || askTick != null || lastTick != null)
        {
            removeEntry(getSymbol(), getExpiry());
            bidTick = null;
            askTick = null;
            lastTick = null;
            pricingKey = null;
            tradeSource = null;
            expiryDate = null;
        }
    }

    /**
     * Returns to defaults: symbol from the security-type leg, the first expiry, right "Call" only
     * in subscription mode, and every flag, selection and quote cleared. contractDetails,
     * comboTicks, forced, refreshing and any running timer are left unchanged.
     */
    public void resetState()
    {
        resetDefaults();
        if (hasSymbolChoices())
        {
            BriteZa.LegSelection wrapper = getSelection();
            ContractOptions.OptionLeg securityLeg = wrapper.getSecurityTypeLeg();
            String securityId = (String) securityLeg.getPrimary();
            // Uses the leg's primary value when it is non-empty, otherwise the leg's first choice.
            symbol = !StringUtils.isNotEmpty(securityId) ? (String) securityLeg.getChoices().get(0) : securityId;
        }

        expiry = null;
        if (hasExpiryChoices())
        {
            BriteZa.LegSelection expiryChoices = getSelection();
            expiry = (String) expiryChoices.getExpiries().get(0);
        }

        noData = false;
        failed = false;
        placing = false;
        noRight = false;
        noStrike = false;
        statusMessage = null;
        strike = null;
        selectedKey = null;
        selectedOption = null;
        right = usesSubscription() ? "Call" : null;
        pricingKey = null;
        expiryDate = null;
        tradeSource = null;
        bidTick = null;
        askTick = null;
        lastTick = null;
        detail = null;
        entries.clear();
        refreshRequested = false;
        requestPending = false;
        json = null;
        loading.set(false);
    }

    /**
     * The copy shares this state's owner listener.
     */
    public OptionOrderState copyState()
    {
        OptionOrderState state = new OptionOrderState(owner);
        copyStateInto(state);
        return state;
    }

    /**
     * Base state is copied through copyTo, then field by field. Tick legs, selectedOption and
     * contractDetails are shared references, while entries gets its own list. refreshing, json,
     * comboTicks, timer and loading are not copied.
     */
    public void copyStateInto(OptionOrderState state)
    {
        copyTo(state);
        state.noData = noData;
        state.placing = placing;
        state.noStrike = noStrike;
        state.noRight = noRight;
        state.statusMessage = statusMessage;
        state.symbol = symbol;
        state.expiry = expiry;
        state.right = right;
        state.strike = strike;
        state.selectedKey = selectedKey;
        state.pricingKey = pricingKey;
        state.expiryDate = expiryDate;
        state.tradeSource = tradeSource;
        state.bidTick = bidTick;
        state.askTick = askTick;
        state.lastTick = lastTick;
        state.detail = detail;
        state.selectedOption = selectedOption;
        state.forced = forced;
        state.failed = failed;
        state.requestPending = requestPending;
        state.refreshRequested = refreshRequested;
        state.contractDetails = contractDetails;
        state.entries.clear();
        state.entries.addAll(entries);
    }

    /**
     * Drops a result unless its symbol, expiry, right and strike match the current ones, so a late
     * answer for an earlier selection cannot overwrite state. For example, a "Call" reply while
     * "Put" is selected returns early and leaves the timer running.
     */
    public void applyQuoteResult(ChainRequest builder, Hashtable optionGroups)
    {
        if (!StringUtils.areEqual(getSymbol(), builder.getSymbol()) || !StringUtils.areEqual(getExpiry(), builder.getExpiry()) || !StringUtils.areEqual(getRight(), builder.getRight()) || !StringUtils.areEqual(builder.getStrike(), resolveStrike()))
        {
            return;
        }

        cancelTimer();
        noData = false;
        noRight = false;
        statusMessage = null;
        if (optionGroups != null && !optionGroups.isEmpty())
        {
            if (selectedKey == null)
            {
                // Hashtable enumeration order is not insertion order, so the default key is
                // whichever one the table yields first.
                selectedKey = (String) optionGroups.keys().nextElement();
            }

            ItemList entry = (ItemList) optionGroups.get(selectedKey);
            // An option already chosen is kept; only an empty selection takes the group's first
            // item.
            if (selectedOption == null && entry != null)
            {
                selectedOption = (BriteZaCache.SymbolItem) entry.get(0);
            }
        }
        else
        {
            noRight = true;
            selectedKey = null;
            selectedOption = null;
        }

        owner.onCancel();
    }

    public ContractOptions.OptionLeg getBidTick()
    {
        return bidTick;
    }

    public String getDetail()
    {
        return detail;
    }

    /**
     * After the base handles the contract, the first entry of the returned list becomes
     * contractDetails and the whole list builds comboTicks. An empty list keeps the previous
     * values.
     */
    @Override
    public void onContractReceived(ContractSection contract, Contract contractDetails, boolean createContract, BriteZa.QuickAddToWatchlist choice)
    {
        super.onContractReceived(contract, contractDetails, createContract, choice);
        List descriptions = contractDetails.getContracts();
        if (!CommonUtils.isEmpty(descriptions))
        {
            this.contractDetails = (ContractUtils.ContractEntry) descriptions.get(0);
            this.comboTicks = new ContractOptions.OptionLeg(descriptions, this.contractDetails);
        }
    }

    /**
     * The symbol text comes from the description's local symbol, else from the details symbol for
     * types with a local symbol, else from the details local symbol. If none applies it becomes
     * null, except for CUSTOM, which keeps the caller's value. Trading class and underlying
     * likewise prefer the description.
     */
    public final ContractRequest buildRequest(ContractDescription contractDescription, ContractDetails contractDetails, String prefix, String symbolText)
    {
        String exchange = contractDescription == null ? contractDetails.getExchange() : contractDescription.getExchange();
        String detailSymbol = contractDetails.getSymbol();
        String companyName = contractDetails.getDescription();
        BriteZa.LegSelection selection = getSelection();
        SecurityType secType;
        if (selection != null)
        {
            // Without a selection the security type falls back to DEFAULT.
            secType = SecurityType.fromCode(selection.getSecurityTypeHint());
        }
        else
        {
            secType = SecurityType.DEFAULT;
        }

        if (contractDescription != null)
        {
            symbolText = contractDescription.getLocalSymbol();
        }
        else if (secType.hasLocalSymbol())
        {
            symbolText = contractDetails.getSymbol();
        }
        else if (contractDetails.getLocalSymbol() != null)
        {
            symbolText = contractDetails.getLocalSymbol();
        }
        else if (secType != SecurityType.CUSTOM)
        {
            symbolText = null;
        }

        // Without a description, the trading class is the details' local symbol for types that
        // have one, and null for the rest.
        String tradingClass = contractDescription == null ? secType.hasLocalSymbol() ? contractDetails.getLocalSymbol() : null : contractDescription.getTradingClass();
        String currency = contractDetails.getCurrency();
        String underlying = contractDescription == null ? detailSymbol : contractDescription.getUnderlying();
        return new ContractRequest(new ContractSpec.Builder(new ConidEx(getConid())).symbol(detailSymbol).description(companyName).secType(secType.getCode()).currency(currency).underlying(underlying).identifiers(symbolText, tradingClass, null, null).exchange(exchange)
                .prefix(prefix).build());
    }

    @Override
    public void applyWatchlist(BriteZa.QuickAddToWatchlist choice)
    {
        owner.onQuickAdd(choice);
    }

    /**
     * Returns a new empty table when no cache entry matches. When an entry matches, it returns
     * whatever is nested under the option key, which can be null. The selector also carries json
     * during a refresh and the contract key when details are known.
     */
    public Hashtable lookupQuotes()
    {
        Hashtable optionOrders = new Hashtable();
        ChainRequest entrySelector = new ChainRequest().withSymbol(getSymbol()).withExpiry(getExpiry()).withFlag(isFlagged());
        if (isRefreshRequested() || isRefreshing())
        {
            entrySelector.withJson(json);
        }

        ContractUtils.ContractEntry orderDetails = getContractDetails();
        if (orderDetails != null)
        {
            entrySelector.withContractKey((String) orderDetails.getKey());
        }

        BriteZaCache.CacheEntry entry = getEntry(entrySelector);
        if (entry != null)
        {
            String optionKey = BriteZaCache.joinKey(getRight(), resolveStrike(), getPricingKey(), getExpiryDate(), getTradeSource());
            optionOrders = entry.getNested(StringUtils.isEmpty(optionKey) ? EMPTY_KEY : optionKey);
        }

        return optionOrders;
    }

    /**
     * Evicts before inserting so the cache stays bounded. It stores the chain under symbol, expiry
     * and flag, then settles the strike against it.
     */
    @Override
    public void subscribeToQuotes(String symbol, String expiry, ItemList calls, ItemList puts)
    {
        evictIfFull();
        ChainRequest entrySelector = new ChainRequest().withSymbol(symbol).withExpiry(expiry).withFlag(isFlagged());
        putEntry(entrySelector, new BriteZaCache.CacheEntry(puts, calls));
        selectMatchingStrike(symbol, expiry, calls, puts);
    }

    /**
     * Returns the strike list for the current right from the cached chain, or an empty list when
     * the chain is not cached.
     */
    public ItemList getDisplayedPrices()
    {
        ChainRequest entrySelector = new ChainRequest().withSymbol(getSymbol()).withExpiry(getExpiry()).withFlag(isFlagged());
        BriteZaCache.CacheEntry entry = getEntry(entrySelector);
        ItemList strikes = new ItemList();
        if (entry != null)
        {
            if (StringUtils.areEqual(getRight(), "Call"))
            {
                strikes = entry.getSymbols();
            }
            else
            {
                strikes = entry.getContracts();
            }
        }

        return strikes;
    }

    public void setRequestPending(boolean value)
    {
        requestPending = value;
    }

    public boolean isRequestPending()
    {
        return requestPending;
    }

    /**
     * Ends strike loading with a message: stops the timer, clears the strike and the loading flag,
     * raises noStrike and shows the message.
     */
    @Override
    public void onSelectStrike(String message)
    {
        cancelTimer();
        noStrike = true;
        strike = null;
        failed = false;
        statusMessage = message;
        showMessage(message);
        owner.onCancel();
    }

    public ContractOptions.OptionLeg getComboTicks()
    {
        return comboTicks;
    }

    @Override
    public void forwardStatus(String frame, SymbolSearchResult item)
    {
        // Forwards the search result's request id, results, suggestions and extra tagged field to
        // the owner.
        owner.onSearchResult(frame, item.getRequestId(), item.getResults(), item.getSuggestions(), item.get(FieldTags.EXTRA_FIELD.getTag()));
    }

    public boolean isNoRight()
    {
        return noRight;
    }

    public boolean isNoData()
    {
        return noData;
    }

    public void showMessage(String message)
    {
        owner.onSearch(message);
    }

    /**
     * Besides the base clearing, it drops ticks, symbol, expiry, right, contract details and json.
     * Strike, status flags and the timer are left unchanged.
     */
    @Override
    public void clearAll()
    {
        super.clearAll();
        lastTick = null;
        bidTick = null;
        askTick = null;
        expiry = null;
        right = null;
        symbol = null;
        contractDetails = null;
        json = null;
        requestPending = false;
        entries.clear();
    }

    public ContractOptions.OptionLeg getLastTick()
    {
        return lastTick;
    }

    public boolean isRefreshRequested()
    {
        return refreshRequested;
    }

    public boolean isNotForced()
    {
        return !forced;
    }

    /**
     * Requests the contract list for the current contract key. Without contract details it only
     * shows an error.
     */
    public void placeOrder()
    {
        // Prevents a second request while one is in flight. placing is cleared by the
        // callbacks below or by the timeout.
        if (placing)
        {
            return;
        }

        ContractUtils.ContractEntry details = getContractDetails();
        if (details != null)
        {
            noRight = false;
            json = null;
            selectedOption = null;
            loading.set(false);
            startTimeoutTimer();
            placing = true;
            statusMessage = AndroidResources.getString(StringIds.LOADING_MESSAGE);
            owner.onCancel();
            // Both callbacks cancel the timer on the calling thread and post the state changes to
            // the UI thread.
            AppConfig.getInstance().requestContract((String) details.getKey(), new ContractUtils.ContractCallback() {
                @Override
                public void onFailure(String error)
                {
                    cancelTimer();
                    BaseTwsPlatform.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            loading.set(true);
                            placing = false;
                            showError(error);
                        }
                    });
                }

                @Override
                public void onSuccess(List contracts, boolean hasPending)
                {
                    cancelTimer();
                    BaseTwsPlatform.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            loading.set(true);
                            placing = false;
                            // Fields are set in order: refreshRequested takes hasPending, then
                            // requestPending is cleared, so the Boolean passed below is false
                            // whenever refreshRequested is true.
                            refreshRequested = hasPending;
                            requestPending = false;
                            json = null;
                            List filtered = ContractUtils.toContractList(contracts);
                            // json is built only when a refresh is pending or the filtered list is
                            // non-empty. The filtered list is passed only while refreshing, and
                            // entries receives the unfiltered contracts.
                            if (refreshRequested || !CommonUtils.isEmpty(filtered))
                            {
                                json = ContractUtils.buildResult(refreshRequested ? Boolean.valueOf(requestPending) : null, refreshing ? filtered : null);
                            }

                            entries.clear();
                            entries.addAll(contracts);
                            owner.onCancel();
                        }
                    });
                }
            });
        }
        else
        {
            showError(AndroidResources.getString(StringIds.NO_CONTRACT_MESSAGE));
        }
    }

    /**
     * Rebuilds a full quote request from the current fields, with the resolved strike, the
     * contract key and json during a refresh. It then goes through handleQuoteRequest, so a cached
     * result is reused.
     */
    public void retryQuote()
    {
        selectedOption = null;
        setContractDescription(null);
        if (canRequestQuote())
        {
            ChainRequest builder = new ChainRequest().withFlag(isFlagged());
            builder.withSymbol(getSymbol()).withExpiry(getExpiry()).withRight(getRight()).withStrike(resolveStrike()).withPricingKey(pricingKey).withExpiryDate(expiryDate).withTradeSource(tradeSource);
            ContractUtils.ContractEntry contractDetails = this.contractDetails;
            builder.withContractKey(contractDetails != null ? (String) contractDetails.getKey() : null);
            if (refreshRequested || refreshing)
            {
                builder.withJson(json);
            }

            handleQuoteRequest(builder);
        }
    }

    /**
     * Also clears selectedKey so the next result picks a group afresh. In subscription mode the
     * strike chain is reloaded; otherwise only the quote is.
     */
    public void restartRequest()
    {
        selectedOption = null;
        selectedKey = null;
        setContractDescription(null);
        if (usesSubscription())
        {
            handleSubscribe(getSymbol(), getExpiry());
        }
        else
        {
            retryQuote();
        }
    }

    /**
     * Ignores chains for any other symbol or expiry. The current strike is kept when the chain for
     * the current right contains it; otherwise the middle entry is used.
     */
    public final void selectMatchingStrike(String symbol, String expiry, ItemList calls, ItemList puts)
    {
        if (StringUtils.areEqual(symbol, getSymbol()) && StringUtils.areEqual(expiry, getExpiry()))
        {
            cancelTimer();
            failed = false;
            noStrike = false;
            ItemList choices = StringUtils.areEqual(getRight(), "Call") ? calls : puts;
            if (choices == null || !choices.contains(strike))
            {
                // Fall back to the middle strike when the current one is not offered
                int index = choices == null || choices.isEmpty() ? -1 : (choices.size() - 1) / 2;
                // With 5 strikes the index is (5-1)/2 = 2, the third; with 4 it is 3/2 = 1, the
                // lower of the two middle strikes; an empty or missing list gives -1.
                if (index >= 0)
                {
                    strike = (String) choices.get(index);
                    statusMessage = null;
                }
                else
                {
                    noStrike = true;
                    strike = null;
                    statusMessage = AndroidResources.getString(StringIds.NO_STRIKES_MESSAGE);
                }
            }

            owner.onCancel();
        }
    }

    public ContractUtils.ContractEntry getContractDetails()
    {
        return contractDetails;
    }

    /**
     * Wraps the message in the error format before showing it, then calls the owner's onClear.
     */
    @Override
    public void showError(String message)
    {
        showMessage(MessageBuilder.format(AndroidResources.getString(StringIds.ERROR_FORMAT), message));
        owner.onClear();
    }

    public void setContractDetails(ContractUtils.ContractEntry value)
    {
        contractDetails = value;
    }

    @Override
    public void publishMessage(String endpoint, String widgetValue)
    {
        owner.onSymbolChosen(endpoint, BriteZaCache.symbolLabel(widgetValue));
    }

    /**
     * Hidden while a quote request is outstanding, so an option from the previous selection is not
     * returned.
     */
    public BriteZaCache.SymbolItem getSelectedOption()
    {
        return noData ? null : selectedOption;
    }

    public void setSelectedOption(BriteZaCache.SymbolItem value)
    {
        selectedOption = value;
    }

    /**
     * A leg replaces the stored one only when it has choices, so an empty leg keeps the earlier
     * tick. The groups are then cached under the option key, in a new entry with null chains if
     * none exists, and applied.
     */
    @Override
    public void handleQuoteUpdate(ChainRequest builder, ContractOptions bundle)
    {
        if (bundle != null)
        {
            ContractOptions.OptionLeg bidTick = bundle.getCallLeg();
            if (bidTick != null && !CommonUtils.isEmpty(bidTick.getChoices()))
            {
                this.bidTick = bundle.getCallLeg();
            }

            ContractOptions.OptionLeg askTick = bundle.getPutLeg();
            if (askTick != null && !CommonUtils.isEmpty(askTick.getChoices()))
            {
                this.askTick = askTick;
            }

            ContractOptions.OptionLeg lastTick = bundle.getBagLeg();
            if (lastTick != null && !CommonUtils.isEmpty(lastTick.getChoices()))
            {
                this.lastTick = lastTick;
            }

            clearCache();
        }

        // A null bundle stores an empty table and a null detail, so the next lookup for that key
        // is a cache hit that yields noRight.
        detail = bundle != null ? bundle.getLabel() : null;
        evictIfFull();
        BriteZaCache.CacheEntry entry = getEntry(builder);
        String optionKey = BriteZaCache.joinKey(builder.getRight(), builder.getStrike(), builder.getPricingKey(), builder.getExpiryDate(), builder.getTradeSource());
        if (StringUtils.isEmpty(optionKey))
        {
            optionKey = EMPTY_KEY;
        }

        Hashtable optionGroups = bundle != null ? BriteZaCache.groupBySymbol(bundle.getItems()) : new Hashtable();
        if (entry != null)
        {
            entry.putNested(optionKey, optionGroups);
        }
        else
        {
            entry = new BriteZaCache.CacheEntry(null, null);
            entry.putNested(optionKey, optionGroups);
            putEntry(builder, entry);
        }

        entry.putValue(optionKey, detail);
        applyQuoteResult(builder, optionGroups);
    }

    public String getPricingKey()
    {
        return pricingKey;
    }

    public void setPricingKey(String value)
    {
        pricingKey = value;
    }

    /**
     * An override from the base class wins over the local symbol; getExpiry and getRight follow
     * the same rule.
     */
    public String getSymbol()
    {
        return getSymbolOverride() != null ? getSymbolOverride() : symbol;
    }

    /**
     * Prefix and symbol text come from the session context when one exists. buildRequest keeps
     * that symbol text only for CUSTOM with no description.
     */
    @Override
    public void submitRequest()
    {
        ContractDescription contract = getContractDescription();
        ContractDetails details = getDetailsSource();
        SessionContext widgetRef = getSessionContext();
        String widgetTag;
        String widgetValue;
        if (widgetRef != null)
        {
            widgetTag = widgetRef.getPrefix();
            widgetValue = widgetRef.getSymbolText();
        }
        else
        {
            widgetTag = null;
            widgetValue = null;
        }

        ContractRequest request = buildRequest(contract, details, widgetTag, widgetValue);
        owner.onItemSelected(request);
    }

    public void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    public String getExpiry()
    {
        return getExpiryOverride() != null ? getExpiryOverride() : expiry;
    }

    public void setExpiry(String expiry)
    {
        this.expiry = expiry;
    }

    public String getSelectedKey()
    {
        return selectedKey;
    }

    public void setSelectedKey(String value)
    {
        selectedKey = value;
    }

    public String getTradeSource()
    {
        return tradeSource;
    }

    public void setTradeSource(String value)
    {
        tradeSource = value;
    }

    public String getRight()
    {
        return getRightOverride() != null ? getRightOverride() : right;
    }

    /**
     * Clears the selection, stops the timer and raises noRight. An empty message is replaced with
     * the default no-data text, which is both stored and shown.
     */
    @Override
    public void onRightError(String value)
    {
        cancelTimer();
        noRight = true;
        selectedKey = null;
        selectedOption = null;
        noData = false;
        if (StringUtils.isEmpty(value))
        {
            value = AndroidResources.getString(StringIds.NO_DATA_MESSAGE);
        }

        statusMessage = value;
        showMessage(value);
        owner.onCancel();
    }

    public void setRight(String right)
    {
        this.right = right;
    }
}
