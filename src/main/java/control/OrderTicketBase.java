/*
 * Abstract base for an order ticket's contract and market data. Contract, order and account
 * properties are delegated to an OrderTicketSource that the subclass builds in createDataSource.
 * Incoming market data is kept in three AnnotationResult holders: liveValues takes every merge,
 * changedValues is rebuilt from it only when a merge leaves changes, and snapshotValues
 * accumulates merged values and survives every reset except logout. Field reads try these holders
 * first and fall back to the source when a value is empty.
 */
package control;

import html.HtmlUtils;

import app.contracts2.ConidEx;
import app.contracts2.ContractDetails;
import app.contracts2.SecurityType;

import messages.AnnotationResult;

import descriptor.DescriptorSet;

import utils.PrefixedLogger;

import core.LogChannel;
import strings.StringUtils;

public abstract class OrderTicketBase {
	public final String key;
	public final OrderTicketSource source;

	/**
	 * applyChanges and reset publish changedValues and snapshotValues by assigning new objects to
	 * these volatile fields, while liveValues is merged in place.
	 */
	public volatile AnnotationResult liveValues = new AnnotationResult("i");
	public volatile AnnotationResult changedValues = new AnnotationResult("i");
	public volatile AnnotationResult snapshotValues = new AnnotationResult("i");

	public final LogChannel logger;
	public int precision;
	public String name;

	public OrderTicketBase(final ConidEx conidEx, String key) {
		this.key = key;
		// createDataSource and getLogPrefix can be overridden and run inside this constructor,
		// before a subclass's own field initialisers, so overrides must not depend on subclass
		// fields.
		source = createDataSource(conidEx);
		logger = new PrefixedLogger(getLogPrefix());
	}

	public String getLogPrefix() { return getClass().getSimpleName() + ": "; }

	public abstract OrderTicketSource createDataSource(ConidEx conidEx);

	public String getConidText() { return source.getConid(); }
	public ContractDetails getContract() { return source.getContract(); }
	public String getCompositeId() { return source.getCompositeId(); }
	
	// "-" as composite id or underlying marks a placeholder contract
	public boolean isPlaceholder() {
		final ContractDetails cd = getContractDetail();
		// && binds tighter than ||, so the contract is a placeholder when the composite id is "-",
		// or when contract details are present and the underlying is "-".
		return StringUtils.stringsEqual("-", source.getCompositeId()) || cd!=null && StringUtils.stringsEqual("-", cd.getUnderlying());
	}

	public ContractDetails getContractDetail() { return source.getContractDetail(); }
	public void setContract(ContractDetails contractDetails) { source.setContract(contractDetails); }

	public String getSnapshotField(int fieldToGet) {
		final String value = snapshotValues.get(fieldToGet);
		// An empty snapshot value falls back to the source's value for the same field.
		if (StringUtils.isEmpty(value)) {
			return source.getFallbackField(fieldToGet);
		}
		return value;
	}
	public String getLiveField(int fieldToGet) {
		// Reads changedValues rather than liveValues, so values from a merge that reported no
		// change are not visible here until a later merge reports one.
		final String value = changedValues.get(fieldToGet);
		if (StringUtils.isEmpty(value)) {
			return source.getFallbackField(fieldToGet);
		}
		return value;
	}

	public boolean isAvailable() { return source.isAvailable(); }
	public boolean isOutsideRth() { return source.isOutsideRth(); }

	public Boolean getRollFlag() {
		return null;
	}

	public void setPrimaryExchange(String primaryExchange) {
		source.setPrimaryExchange(primaryExchange);
	}

	public String getCurrencyCode() { return source.getCurrencyCode(); }

	public String getKey() { return key; }
	public String getCurrency() { return source.getCurrency(); }
	public String getSecurityType() { return source.getSecurityType(); }
	public String getActiveSecType() {
		// With fetch enabled every ticket reports crypto whatever the source says, which also
		// keeps isDisabled from treating it as an event contract.
		return SecurityType.isFetchEnabled() ? SecurityType.CRYPTO.getCode() : source.getActiveSecType();
	}
	public SecurityType getMarketType() {
		return SecurityType.isFetchEnabled() ? SecurityType.CRYPTO : source.getMarketType();
	}

	public String getTradingClass() { return source.getTradingClass(); }
	public String getMultiplier() { return source.getMultiplier(); }
	public void setMultiplier(String multiplier) { source.setMultiplier(multiplier); }
	public int getPrecision() { return precision; }
	public void setPrecision(int precision) { this.precision = precision; }

		
	public String getLocalSymbol() { return source.getLocalSymbol(); }
	public String getName() {
		// The default name is used only while the source is available; otherwise an empty or null
		// name is returned as stored.
		return this.isAvailable() && StringUtils.isEmpty(name) ? HtmlUtils.getText(HtmlUtils.DEFAULT_NAME) : name;
	}
	public void setName(String name) { this.name = name; }

	public EventContractData getEventContract() { return source.getEventContract(); }
	public Boolean getEventFlag() {
		final EventContractData ec = getEventContract();
		// Null when the source has no event contract, so callers must handle an unknown flag and
		// side.
		return ec!=null ? ec.getAllowed() : null;
	}
	public EventContractData.Side getEventSide() {
		final EventContractData ec = getEventContract();
		return ec!=null ? ec.getSide() : null;
	}

	public DescriptorSet getSourceType() { return source.getSourceType(); }
	public String getSecondaryName() { return source.getSecondaryName(); }

	public ConidEx getConidEx() { return source.getConidEx(); }
	/** The contract's symbol as the live values carry it. */
	public String symbol() { return app.brarovia.FieldTags.SYMBOL.getString(liveValues); }
	/** The contract's expiry, strike and right (derivatives) as the live values carry them. */
	public String expiry() { return app.brarovia.FieldTags.EXPIRY.getString(liveValues); }
	public String strike() { return app.brarovia.FieldTags.STRIKE.getString(liveValues); }
	public String right() { return app.brarovia.FieldTags.RIGHT.getString(liveValues); }

	public void applyChanges(AnnotationResult anno, MktDataChangesSet mdChanges) {
		// mdChanges is passed to the merge. changedValues and snapshotValues are rebuilt only when
		// mdChanges is non-empty afterwards.
		liveValues.merge(anno, false, mdChanges);
		if (!mdChanges.isEmpty()) {
			changedValues = new AnnotationResult(liveValues);
			// The snapshot is built from the current snapshotValues and merged before it is
			// assigned, so readers see either the old holder or the fully merged one.
			final AnnotationResult snapshot = new AnnotationResult(snapshotValues);
			snapshot.merge(anno, false, null);
			snapshotValues = snapshot;
		}
	}

	public void setLastUpdate(Long lastValuesUpdate) {
		source.setLastUpdate(lastValuesUpdate);
	}

	public void reset(boolean loggedOut) {
		// Name, precision, live and changed values are cleared on every reset. Snapshot values are
		// kept unless logged out, so getSnapshotField can still answer after a reset without
		// logout.
		name = null;
		precision = 0;
		liveValues = new AnnotationResult("i");
		changedValues = new AnnotationResult("i");

		if (loggedOut) {
			snapshotValues = new AnnotationResult("i");
		}
		source.reset(loggedOut);
	}
	public MktDataChangesSet getChanges() { return source.getChanges(); }
	public String getAlgoName() { return source.getAlgoName(); }
	public String getDisplayValue() { return source.getDisplayValue(); }
	public String getTimeInForce() { return source.getTimeInForce(); }
	public String getLastPrice() { return source.getLastPrice(); }
	public void setLastPrice(String lastPrice) {
		source.setLastPrice(lastPrice);
	}
	
	public String getOrderType() { return source.getOrderType(); }
	public void setOrderType(String orderType) {
		source.setOrderType(orderType);
	}
	public String getQuantity() { return source.getQuantity(); }
	public String getPrice() { return source.getPrice(); }

	public boolean isDisabled() {
		// Event contracts are always disabled, whatever the source reports.
		if (getMarketType() == SecurityType.EVENT_CONTRACT) {
			return true;
		}
		return source.isDisabled();
	}
	public String getContractType() { return source.getContractType(); }
	public String getCondition() { return source.getCondition(); }
	public void setCondition(String condition) {
		source.setCondition(condition);
	}

	public void setAccountName(String accountName) {
		source.setAccountName(accountName);
	}
}
