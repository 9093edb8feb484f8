/*
 * Tracks one open order ticket at a time in a shared singleton and turns it into an
 * "spi_order_entry_01" telemetry event. trackOpened or openTicket creates the OrderTicket,
 * recordTouch notes which input was changed and how, and populateFromOrder and the setters copy in
 * order details. submitTelemetry then serialises the ticket with buildTicketJson, sends it through
 * the app's telemetry and clears it. The tracking and setter methods check for an open ticket and
 * do nothing without one, so calls made before opening or after clearing are dropped. The preview,
 * transmit, advanced-mode and rules-warning counters live beside the ticket and are not part of
 * the JSON sent.
 */
package control;

import zenralio.shared.activity.orders.AttachOrderType;
import zenralio.shared.app.BaseTwsPlatform;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import orders.OrderConstants;
import orders.OrderRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.contracts2.ConidEx;
import app.contracts2.SecurityType;

import utils.Logger;
import utils.NumberUtils;

import strings.StringUtils;

/** Collects order-ticket field interactions and sends them as spi_order_entry_01 telemetry. */
public final class OrderEntryTelemetryManager extends Telemetry {

	public static final OrderEntryTelemetryManager INSTANCE = new OrderEntryTelemetryManager();
	/**
	 * A second name for the same object as INSTANCE.
	 */
	public static final OrderEntryTelemetryManager instance = INSTANCE;
	public static final DecimalFormat PRICE_FORMAT = NumberUtils.createPatternFormat("0.0");

	/**
	 * EST5EDT is US Eastern time with daylight saving, so the date and submission time sent below
	 * are Eastern wall-clock values whatever the device's own zone.
	 */
	public static final TimeZone EASTERN_TZ = TimeZone.getTimeZone("EST5EDT");
	public static TimeZone getEasternTimeZone() { return EASTERN_TZ; }
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH) {{
		setTimeZone(getEasternTimeZone());
	}};
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH) {{
		setTimeZone(getEasternTimeZone());
	}};

	public OrderTicket orderTicket;

	/** Submit order metrics to the telemetry endpoint. */
	public void submitTelemetry() {
		if (orderTicket != null) {
			final OrderTicket ticket = orderTicket;
			ticket.stop();

			final JSONObject json = new JSONObject();
			try {
				json.put("a", "spi_order_entry_01");
				json.put("order_ticket", buildTicketJson(ticket));
				AppConfig.getInstance().getTelemetry().send("spi_order_entry_01", null, json);
				// Cleared here only after a successful send. On a JSONException nothing is sent,
				// and the ticket stays until the posted clear below runs.
				orderTicket = null;
			} catch (JSONException e) {
				Logger.logException(e);
			}
		}

		// Posts clearTicket through the platform even when no ticket was open or the send failed.
		// Whichever ticket is open when that task runs is the one cleared, including one opened in
		// the meantime.
		BaseTwsPlatform.post(this::clearTicket);
	}

	/** The permanent id of the order the open ticket transmitted. */
	public void setPermId(String permId) {
		if (orderTicket != null) {
			orderTicket.setPermId(permId);
		}
	}

	/** The ticket's order was transmitted: its metrics go out. */
	public void onOrderSubmitted() {
		submitTelemetry();
	}

	public void stopTracking() {
		if (orderTicket != null) {
			orderTicket.stop();
		}
	}

	public void startTracking() {
		if (orderTicket != null) {
			orderTicket.start();
		}
	}

	public void pauseTracking() {
		if (orderTicket != null) {
			orderTicket.pause();
		}
	}

	/**
	 * Writes only true flags; a false value leaves the key out of the JSON instead of writing
	 * false.
	 */
	public final void putFlag(JSONObject json, String key, boolean value) throws JSONException {
		if (value) {
			json.put(key, true);
		}
	}

	public void setAlgoStrategy(String algoStrategy) {
		if (orderTicket != null) {
			orderTicket.setAlgoStrategy(algoStrategy);
		}
	}

	public void setAlgoParams(String algoParams) {
		if (orderTicket != null) {
			orderTicket.setAlgoParams(algoParams);
		}
	}

	/**
	 * Both arguments must be non-null while a ticket is open. An empty symbol, a null origin or no
	 * attached order leaves the earlier ticket value in place. Outside-RTH, the overnight
	 * modifier, order type and tif are always overwritten, and outside-RTH is true only for
	 * Boolean.TRUE, so null counts as false.
	 */
	public void populateFromOrder(OrderRequest orderRequest, Record record) {
		if (orderTicket != null) {
			// symbol, origin
			final String symbol = orderRequest.getSymbol();
			if (StringUtils.isNotEmpty(symbol)) {
				orderTicket.setSymbol(symbol);
			}
			final String origin = orderRequest.getOrigin();
			if (origin != null) {
				orderTicket.setOrigin(origin);
			}

			// attachType is derived from bracket/profit/stoploss sub-orders
			final OrderRequest profitTaker = orderRequest.getProfitTaker();
			final OrderRequest stopLoss = orderRequest.getStopLoss();
			// A profit taker plus a stop loss makes a bracket, either one alone gives its own
			// type, and NONE is never written to the ticket.
			AttachOrderType attachType = AttachOrderType.NONE;
			if (profitTaker != null && stopLoss != null) {
				attachType = AttachOrderType.BRACKET;
			} else if (profitTaker != null) {
				attachType = AttachOrderType.PROFIT_TAKER;
			} else if (stopLoss != null) {
				attachType = AttachOrderType.STOP_LOSS;
			}
			if (!StringUtils.areEqual(attachType, AttachOrderType.NONE)) {
				orderTicket.setAttachType(attachType.key());
			}

			// attachedOrder
			final String seqOrderId = orderRequest.getAttachedOrderId();
			if (StringUtils.isNotEmpty(seqOrderId)) {
				orderTicket.setAttachedOrder(seqOrderId);
			}

			orderTicket.setOutsideRth(StringUtils.areEqual(orderRequest.getOutsideRth(), Boolean.TRUE));
			// Tif:OVERNIGHT check
			final String tif = orderRequest.getTif();
			// The tif is parsed with ConidEx.parseTif before the comparison with "OVERNIGHT"; the
			// raw tif string is still what gets stored below.
			final boolean overnight = Logger.textEquals(ConidEx.parseTif(tif), "OVERNIGHT");
			orderTicket.setTifModifier(overnight);

			// OrderType and tif - from orderRequest
			orderTicket.setOrderType(orderRequest.getOrderType());
			orderTicket.setTif(tif);

			// securityType from record
			final String secTypeStr = record.getActiveSecType();
			// An unknown security type name leaves the ticket with the type it was opened with.
			if (SecurityType.isKnownName(secTypeStr)) {
				orderTicket.setSecurityType(SecurityType.fromCode(secTypeStr));
			}

			// algoPreset from record
			orderTicket.setAlgoPreset(record.getCompositeId());
		}
	}

	public void setSimple(boolean simple) {
		if (orderTicket != null) {
			orderTicket.setSimple(simple);
		}
	}

	public void openTicket(SecurityType secTypeCode, boolean isClosePos, boolean isSimple, char side) {
		// Replaces any open ticket. For a closing-position ticket, the limit price and size inputs
		// are recorded at once as touched by Default, so they appear in fields even if the user
		// never edits them.
		orderTicket = new OrderTicket(secTypeCode, isClosePos, isSimple, side, "classic_order_ticket");
		final InputId type = InputId.Limit;
		final TouchedBy method = TouchedBy.Default;
		if (isClosePos) {
			recordTouch(type, method);
			recordTouch(InputId.Size, method);
		}
	}

	public final String timestampNow() {
		return String.valueOf(System.currentTimeMillis());
	}

	public final void clearTicket() {orderTicket = null;}

	/**
	 * Size maps to "SIZE"; Limit and any other value map to "LP", and these are the names
	 * recordTouch looks fields up by.
	 */
	public final String inputFieldName(InputId type) {
		switch (type) {
			case Size:
				return "SIZE";
			case Limit:
			default:
				return "LP";
		}
	}

	public final String touchedByName(TouchedBy method) {
		switch (method) {
			case Keyboard:
				return "Keyboard";
			case Spinner:
				return "Spinner";
			case Dropdown:
				return "Dropdown";
			case DropdownBid:
				return "Dropdown_bid";
			case DropdownAsk:
				return "Dropdown_ask";
			case DropdownMid:
				return "Dropdown_mid";
			case Charttrader:
				return "Charttrader";
			case Default:
			default:
				return "Default";
		}
	}

	public final void updateTouchedField(OrderTicket.TouchedField field, String method) {
		// Removing "Default" first lets a real interaction replace the placeholder. An LP field
		// opened as [Default] becomes [Keyboard] after one keyboard edit, and touched_last becomes
		// the current epoch milliseconds as a string.
		field.setTouchedLast(timestampNow());
		field.getTouchedBy().remove("Default");
		field.getTouchedBy().add(method);
		field.setLastTouchedBy(method);
	}

	public final void recordTouch(InputId type, TouchedBy method) {
		// Reuses the entry already kept under the field name, or else creates one and appends it,
		// so repeated touches of one input update a single entry.
		if (orderTicket != null) {
			final String fieldName = inputFieldName(type);
			final String methodStr = touchedByName(method);
			if (orderTicket.hasTouched(fieldName)) {
				final OrderTicket.TouchedField field = orderTicket.getTouched(fieldName);
				updateTouchedField(field, methodStr);
			} else {
				final OrderTicket.TouchedField field = new OrderTicket.TouchedField(fieldName);
				updateTouchedField(field, methodStr);
				orderTicket.getTouchedFields().add(field);
			}
		}
	}

	public final JSONObject buildTicketJson(OrderTicket ticket) throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("sec_type", ticket.getSecType().getCode());
		putFlag(json, "new_ticket", ticket.isNewTicket());
		putFlag(json, "close_pos", ticket.isClosePos());
		putFlag(json, "simple", ticket.isSimple());
		putFlag(json, "preset", ticket.isPreset());

		final Date now = new Date();
		json.put("date", DATE_FORMAT.format(now));
		json.put("submission_time", TIME_FORMAT.format(now));
		json.put("duration", ticket.getDuration());

		final String tif = ticket.getTif();
		json.put("tif", tif);

		// Outside-RTH is on when the ticket flag is set or tif is the OVERNIGHT code. The modifier
		// array lists "extended" first and then at most one of "overnight" and
		// "overnight_next_day", with overnight taking precedence. An extended ticket with tif
		// OVERNIGHT gives ["extended","overnight"]; when there is no modifier the key is omitted.
		final boolean isOutsideRth = ticket.isOutsideRthEnabled() || StringUtils.stringsEqual(tif, OrderConstants.OVERNIGHT.getCode());
		final boolean isExtended = StringUtils.stringsEqual(tif, OrderConstants.OVERNIGHT_NEXT_DAY.getCode());
		if (ticket.isExtended() || isOutsideRth || isExtended) {
			final JSONArray tifMod = new JSONArray();
			if (ticket.isExtended()) {
				tifMod.put("extended");
			}
			if (isOutsideRth) {
				tifMod.put("overnight");
			} else if (isExtended) {
				tifMod.put("overnight_next_day");
			}
			json.put("tif_modifier", tifMod);
		}

		json.put("order_type", ticket.getOrderType());
		json.put("variation", ticket.getVariation());

		final String attachedOrder = ticket.getAttachedOrder();
		if (attachedOrder != null) {
			json.put("attached_order", attachedOrder);
		}
		final String algoStrategy = ticket.getAlgoStrategy();
		if (algoStrategy != null) {
			json.put("algo_strategy", algoStrategy);
		}
		final String condList = ticket.getConditionList();
		// A string that is not JSON, or that lacks the key, throws JSONException. That reaches the
		// catch in submitTelemetry, so no event is sent.
		if (condList != null) {
			// getConditionList() returns a JSON string; take its inner "condition_list" value
			json.put("condition_list", new JSONObject(condList).get("condition_list"));
		}
		final String ocaGroupId = ticket.getOcaGroupId();
		if (ocaGroupId != null) {
			json.put("oca_group_id", ocaGroupId);
		}
		final String origin = ticket.getOrigin();
		if (StringUtils.isNotEmpty(origin)) {
			json.put("origin", origin);
		}
		final String conidEx = ticket.getConidEx();
		if (StringUtils.isNotEmpty(conidEx)) {
			json.put("conidEx", conidEx);
		}
		final String symbol = ticket.getSymbol();
		if (StringUtils.isNotEmpty(symbol)) {
			json.put("symbol", symbol);
		}
		json.put("side", String.valueOf(ticket.getSide()));

		final JSONArray fields = new JSONArray();
		// The fields are read from the orderTicket field, not from the ticket argument, so this
		// must be called while that ticket is still the open one.
		for (OrderTicket.TouchedField field : orderTicket.getTouchedFields()) {
			final JSONObject f = new JSONObject();
			f.put("id", field.getId());
			f.put("t", field.getType());
			f.put("touched_last", field.getTouchedLast());
			f.put("touched_by", new JSONArray(field.getTouchedBy()));
			fields.put(f);
		}
		json.put("fields", fields);

		return json;
	}

	/**
	 * Session counters kept apart from OrderTicket. trackOpened resets all of them except
	 * m_advancedMode, which carries over from one ticket to the next.
	 */
	private int m_previews;
	private boolean m_transmitted;
	private boolean m_advancedMode;
	private boolean m_rulesWarning;

	/** The order as it was submitted from the ticket. */
	public void onOrderSubmitted(OrderRequest orderRequest, Record record) {
		// This overload only copies order details; the send happens in the no-argument
		// onOrderSubmitted, so this one must run first.
		populateFromOrder(orderRequest, record);
	}

	public void onInputTouched(InputId type, TouchedBy method) {
		recordTouch(type, method);
	}

	/** The user asked for a preview of the order. */
	public void trackPreview() {
		m_previews++;
	}

	/** The user transmitted the order. */
	public void trackTransmit() {
		m_transmitted = true;
	}

	public void setAdvancedMode(boolean advanced) {
		m_advancedMode = advanced;
	}

	/** The rules came with a warning that does not block the order. */
	public void trackRulesWarning() {
		m_rulesWarning = true;
	}

	/** The ticket opened for a contract of the type; the side is the event side when there is one. */
	public void trackOpened(SecurityType type, boolean closePos, boolean simple, EventContractData.Side side) {
		m_previews = 0;
		m_transmitted = false;
		m_rulesWarning = false;
		// The side is stored as the first character of its enum name, or as a space when there is
		// no event side, and buildTicketJson sends it as a one-character string.
		openTicket(type, closePos, simple, side == null ? ' ' : side.name().charAt(0));
	}

	public int previewCount() { return m_previews; }
	public boolean isTransmitted() { return m_transmitted; }
	public boolean isAdvancedMode() { return m_advancedMode; }
	public boolean hadRulesWarning() { return m_rulesWarning; }

	public enum InputId {
		Size,
		Limit,
	}

	public enum TouchedBy {
		Keyboard,
		Spinner,
		Dropdown,
		DropdownBid,
		DropdownAsk,
		DropdownMid,
		Charttrader,
		Default,
	}
}
