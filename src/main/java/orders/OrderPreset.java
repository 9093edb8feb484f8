/*
 * Models an order preset: order type, prices, offsets and, for a top-level preset, child presets
 * for a profit taker and a stop loss, built either from a JSON object or from defaults in an
 * OrderRulesResponse. The JSON constructor reads each field through parsePrice or parseString,
 * which record an error code from the field's PresetKey when the value is the sentinel text
 * 'invalid'; which code depends on whether the preset is itself attached. Children come from
 * parseChild and are stored through setters that merge each child's error codes into the parent's
 * set, so a top-level preset's errorCodes gathers the errors of the whole tree.
 */
package orders;

import control.PriceValue;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

import strings.StringUtils;

public class OrderPreset
{
	/**
	 * Each key pairs a JSON field name with error codes: the first for a top-level preset, the
	 * other two for profit-taker and stop-loss presets; keys built with one code hold null for
	 * both attached kinds, so forType returns null for them there.
	 */
	public static final PresetKey limitPriceKey = new PresetKey("LP", 1, 9, 12);
	public static final PresetKey priceCapKey = new PresetKey("PC", 19);
	public static final PresetKey stopOffsetKey = new PresetKey("SP", 5, null, 10);
	public static final PresetKey targetAmountKey = new PresetKey("TA", 4);
	public static final PresetKey unitKey = new PresetKey("TU", 17);
	public static final PresetKey returnOffsetKey = new PresetKey("ROA", 6);
	public static final PresetKey trailTriggerKey = new PresetKey("TT", 18);

	public enum AttachedType {
		PROFIT_TAKER, STOP_LOSS
	}

	/**
	 * Codes gathered while parsing, kept in insertion order without duplicates, including codes
	 * merged from child presets and codes parseChild records for an invalid child key.
	 */
	public Set errorCodes = new LinkedHashSet();
	public control.AppLocale priceRules;

	public orders.OrderTypeToken orderType;
	public orders.OrderPreset.AttachedType attachedType;
	public boolean orth;

	public Double limitPrice;
	public Double stopPrice;

	public Double offsetAmount;
	public Double targetAmount;
	public String unit;
	public Double returnOffset;
	public Double trailTrigger;

	public OrderPreset profitTakerPreset;
	public OrderPreset stopLossPreset;

	public OrderPreset()
	{
	}

	public OrderPreset(orders.OrderTypeToken orderType, JSONObject json, orders.OrderPreset.AttachedType attachedType, control.AppLocale rule) throws JSONException
	{
		priceRules = rule;
		this.orderType = orderType;
		this.attachedType = attachedType;

		// A missing ORTH field reads as false.
		orth = json.optBoolean("ORTH", false);

		limitPrice = parsePrice(json, limitPriceKey);
		stopPrice = parsePrice(json, priceCapKey);
		offsetAmount = parsePrice(json, stopOffsetKey);
		targetAmount = parsePrice(json, targetAmountKey);
		unit = parseString(json, unitKey);
		returnOffset = parsePrice(json, returnOffsetKey);
		trailTrigger = parsePrice(json, trailTriggerKey);

		// A market order keeps no limit price or return offset even when the JSON supplies them;
		// any error codes recorded while parsing those fields stay in errorCodes.
		if ( orders.OrderTypeToken.MARKET == orderType) {
			limitPrice = null;
			returnOffset = null;
		}

		// only presets that are not attached themselves carry attached presets
		if (null == attachedType) {
			// PTOD and SLOD hold the profit-taker and stop-loss children; each is parsed with its
			// AttachedType so its own field errors use the attached codes.
			JSONObject ptod = json.optJSONObject("PTOD");
			if (ptod != null) setProfitTakerPreset(parseChild(ptod, AttachedType.PROFIT_TAKER, priceRules));

			JSONObject slod = json.optJSONObject("SLOD");
			if (slod != null) setStopLossPreset(parseChild(slod, AttachedType.STOP_LOSS, priceRules));
		}

	}

	/**
	 * Creates a preset filled with suggested values taken from the order rules.
	 */
	public static orders.OrderPreset fromResponse(OrderRulesResponse rulesResponse, char secType)
	{
		// A missing limit price becomes a profit offset of 0.00, which also feeds the derived stop
		// offset and trail trigger below.
		Double defaultProfitOffsetDbl = rulesResponse.getLimitPrice();
		double defaultProfitOffset = defaultProfitOffsetDbl != null ? defaultProfitOffsetDbl : 0.00;
		Double defaultLossOffsetDbl = rulesResponse.getStopPrice();

		double defaultStopLossOffset = 0.00;

		orders.OrderPreset ret = new OrderPreset();

		ret.setLimitPrice(defaultProfitOffset);
		ret.setStopPrice(control.AppLocale.NO_VALUE);
		ret.setOrderType(OrderTypeToken.DEFAULT_ATTACHED);
		ret.setOrth(false);

		OrderTypeList rules = rulesResponse.getRules(true); // supported types only
		// The return offset is 0.01 only when the supported order types include
		// RETURN_OFFSET_ORDER, else 0.0; getRules(true) here also fills the response's order-type
		// cache with supported types only.
		ret.setReturnOffset( rules.find( OrderTypeToken.RETURN_OFFSET_ORDER) != null ? 0.01 : 0.0);
		// The stop offset is the rules' stop price when one came; otherwise PriceValue derives it
		// from the security type and the profit offset.
		if (defaultLossOffsetDbl == null) {
			defaultStopLossOffset = PriceValue.defaultStopOffset(secType, defaultProfitOffset);
		} else {
			defaultStopLossOffset = defaultLossOffsetDbl;
		}

		ret.setOffsetAmount( defaultStopLossOffset);
		ret.setTargetAmount(1d);
		ret.setUnit("amt");

		ret.setTrailTrigger( PriceValue.defaultTrailTrigger(secType, defaultProfitOffset));

		return ret;
	}

	/**
	 * Parses an OrderPreset - null return on failure
	 */
	public static orders.OrderPreset createPreset(orders.OrderTypeToken orderType, JSONObject json, control.AppLocale rule) throws JSONException
	{
		// Passes a null AttachedType, so the preset is treated as top level and reads its PTOD and
		// SLOD children.
		return createPresetWithType(orderType, json, null, rule);
	}

	/**
	 * Parses an OrderPreset - null return on failure
	 */
	public static orders.OrderPreset createPresetWithType(orders.OrderTypeToken orderType, JSONObject json, orders.OrderPreset.AttachedType type, control.AppLocale rule) throws JSONException
	{
		// A null order type or JSON gives null with a warning; a JSONException from the
		// constructor still propagates.
		if ((null == orderType) || (null == json)) {
			Logger.warn("Could not create OrderPreset. orderType or json are null.");
			return null;
		}

		return new OrderPreset(orderType, json, type, rule);
	}

	/**
	 * Field values may be the sentinel texts 'empty' and 'invalid'; parsePrice and parseString
	 * test for them through these helpers.
	 */
	public static boolean isEmpty(String s){
		return Logger.isEqual("empty", s);
	}

	public static boolean isInvalid(String s){
		return Logger.isEqual("invalid", s);
	}

	public void setOffsetAmount(Double offsetAmount) {
		this.offsetAmount = offsetAmount;
	}

	public Double getTrailTrigger() {
		return trailTrigger;
	}

	public void setTrailTrigger(Double trailTrigger) {
		this.trailTrigger = trailTrigger;
	}

	public Double getTargetAmount()
	{
		return targetAmount;
	}

	public void setTargetAmount(Double targetAmount)
	{
		this.targetAmount = targetAmount;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	/**
	 * Copies the child's codes into this preset's set and returns the child, so a setter merges
	 * and assigns in one step; a null child adds nothing and is stored as null.
	 */
	public final orders.OrderPreset absorbErrors(orders.OrderPreset detail)
	{
		if (detail != null) errorCodes.addAll(detail.getErrorCodes());
		return detail;
	}

	/**
	 * Reads only one key, the first the iterator yields, and takes it as the child's order type. A
	 * key mapping to NONE gives an empty preset typed NONE, and if that key is the 'invalid'
	 * sentinel this preset, not the child, records 11 for a stop loss or Integer.MAX_VALUE for any
	 * other kind. Any other key has its object parsed as the child. An object with no keys yields
	 * null.
	 */
	public final orders.OrderPreset parseChild(JSONObject parent, orders.OrderPreset.AttachedType type, control.AppLocale rule) throws JSONException
	{
		Iterator<String> keys = parent.keys();
		if (keys.hasNext()) {
			String key = keys.next();
			orders.OrderTypeToken orderType = OrderTypeToken.fromPresetKey(key);
			if (OrderTypeToken.NONE.equals(orderType)) {
				orders.OrderPreset mp = new orders.OrderPreset();
				mp.setOrderType(OrderTypeToken.NONE);
				if (isInvalid(key)) {
					if (StringUtils.isSame(AttachedType.STOP_LOSS, type)) {
						errorCodes.add(11);
					} else {
						errorCodes.add(Integer.MAX_VALUE);
					}
				}

				return mp;
			} else {
				JSONObject assOrder = parent.getJSONObject(key);
				return orders.OrderPreset.createPresetWithType(orderType, assOrder, type, rule);
			}
		}
		return null;
	}

	public Set getErrorCodes()
	{
		return errorCodes;
	}

	public Double getLimitPrice()
	{
		return limitPrice;
	}

	public void setLimitPrice(Double limitPrice)
	{
		this.limitPrice = limitPrice;
	}

	/**
	 * The code follows this preset's attachedType: the common code when null, else the
	 * profit-taker or stop-loss code; an invalid LP gives 1 on a top-level preset and 12 on a
	 * stop-loss preset.
	 */
	public final void addError(PresetKey key)
	{
		errorCodes.add(key.forType(attachedType));
	}

	/**
	 * Both sentinels return NO_VALUE, only 'invalid' recording an error. Other text is parsed by
	 * priceRules when set, else by Double.parseDouble; optString returns an empty string for a
	 * missing field, so without priceRules that field, like any unparsable text, ends as null.
	 */
	public final Double parsePrice(JSONObject json, PresetKey key)
	{
		Double result = null;
		String price = json.optString(key.getKey());
		if (isInvalid(price)) {
			addError(key);
			return control.AppLocale.NO_VALUE;
		} else {
			if (isEmpty(price)) return control.AppLocale.NO_VALUE;

			try {
				if (priceRules != null) {
					// priceRules may return null for text it cannot read, which also leaves the
					// result null.
					PriceValue rule = priceRules.parse(price);
					if (rule != null) result = rule.toBoxedDouble();
				} else {
					result = Double.parseDouble(price);
				}
			} catch (NumberFormatException e) {
				// unparsable prices yield null
			}
		}

		return result;
	}

	/**
	 * Unlike parsePrice, the raw text is returned: an invalid unit stays 'invalid' after its error
	 * is recorded, and a missing one is an empty string.
	 */
	public final String parseString(JSONObject json, PresetKey key)
	{
		String s = json.optString(key.getKey());
		if (isInvalid(s)) addError(key);
		return s;
	}

	public orders.OrderTypeToken getOrderType()
	{
		return orderType;
	}

	public void setOrderType(orders.OrderTypeToken orderType)
	{
		this.orderType = orderType;
	}

	public void setOrth(boolean orth)
	{
		this.orth = orth;
	}

	public boolean isOrth()
	{
		return orth;
	}

	public Double getStopPrice()
	{
		return stopPrice;
	}

	public void setStopPrice(Double stopPrice)
	{
		this.stopPrice = stopPrice;
	}

	public orders.OrderPreset getProfitTakerPreset()
	{
		return profitTakerPreset;
	}

	public void setProfitTakerPreset(orders.OrderPreset profitTakerPreset)
	{
		this.profitTakerPreset = absorbErrors(profitTakerPreset);
	}

	public Double getReturnOffset()
	{
		return returnOffset;
	}

	public void setReturnOffset(Double returnOffset)
	{
		this.returnOffset = returnOffset;
	}

	public orders.OrderPreset getStopLossPreset()
	{
		return stopLossPreset;
	}

	public void setStopLossPreset(orders.OrderPreset stopLossPreset)
	{
		this.stopLossPreset = absorbErrors(stopLossPreset);
	}

	public Double getOffsetAmount()
	{
		return offsetAmount;
	}

	/**
	 * Adds the JSON field name and the attached-kind codes to ErrorCodeKey; the common code goes
	 * to the superclass and is read back through getCode.
	 */
	public static final class PresetKey extends ErrorCodeKey {

		public final String key;
		public final Integer profitTakerValue;
		public final Integer stopLossValue;

		public PresetKey(String key, Integer commonValue)
		{
			this(key, commonValue, null, null);
		}

		public PresetKey(String _key_, Integer commonValue, Integer _profitTakerValue_, Integer _stopLossValue_)
		{
			super(commonValue, null);
			key = _key_;
			profitTakerValue = _profitTakerValue_;
			stopLossValue = _stopLossValue_;
		}

		/**
		 * A null type means a top-level preset and picks the common code.
		 */
		public Integer forType(AttachedType type)
		{
			if (null == type)
				return getCode();

			switch (type) {
				case PROFIT_TAKER:
					return profitTakerValue;
				case STOP_LOSS:
					return stopLossValue;
				default:
					return getCode();
			}
		}

		public String getKey()
		{
			return key;
		}
	}
}
