/*
 * Mutable row of an option chain for one strike. Quote, greek and volume fields arrive as strings
 * through setters, and the selected side records whether the user has picked this row.
 * OptionChainSelectedLeg reads this row and writes its side. It treats a null strike as a row with
 * no strike, which changes its contract size, expiry and right label. The fields are public and no
 * locking is done here.
 */
package app.contracts;

import control.PositionEventType;

public final class OptionChainLegData {
	/**
	 * The only final field: the strike is fixed at construction and may be null, which hasNoStrike
	 * reports.
	 */
	public final String strike;
	public String legConidex;
	public String bidPrice;
	public String askPrice;
	public String lastPrice;
	public String modelPrice;
	public String volume;
	public String openInterest;
	public String theta;
	public String vega;
	public String impliedVolatility;
	public String underlyingPrice;
	public String timeValue;
	/**
	 * Null until a side is chosen; OptionChainSelectedLeg reports a null side as UNKNOWN and sets
	 * BUY when it wraps this row.
	 */
	public PositionEventType selectedSide;
	public String description;
	/**
	 * A null multiplier makes OptionChainSelectedLeg.getMultiplier throw InvalidDataException.
	 */
	public Double multiplier;
	public String exchange;

	public OptionChainLegData(final String strike) {
		this.strike = strike;
	}

	public void setSelectedSide(final PositionEventType selectedSide) {
		this.selectedSide = selectedSide;
	}

	public String getStrike() {
		return this.strike;
	}

	public String getTheta() {
		return this.theta;
	}

	public void setTheta(final String theta) {
		this.theta = theta;
	}

	public String getExchange() {
		return this.exchange;
	}

	public void setExchange(final String exchange) {
		this.exchange = exchange;
	}

	public String getVega() {
		return this.vega;
	}

	public void setVega(final String vega) {
		this.vega = vega;
	}

	public String getModelPrice() {
		return this.modelPrice;
	}

	public void setModelPrice(final String modelPrice) {
		this.modelPrice = modelPrice;
	}

	public String getTimeValue() {
		return this.timeValue;
	}

	public void setTimeValue(final String timeValue) {
		this.timeValue = timeValue;
	}

	public String getLastPrice() {
		return this.lastPrice;
	}

	public void setLastPrice(final String lastPrice) {
		this.lastPrice = lastPrice;
	}

	public String getUnderlyingPrice() {
		return this.underlyingPrice;
	}

	public void setUnderlyingPrice(final String underlyingPrice) {
		this.underlyingPrice = underlyingPrice;
	}

	public String getImpliedVolatility() {
		return this.impliedVolatility;
	}

	public void setImpliedVolatility(final String impliedVolatility) {
		this.impliedVolatility = impliedVolatility;
	}

	public String getVolume() {
		return this.volume;
	}

	public void setVolume(final String volume) {
		this.volume = volume;
	}

	public String getOpenInterest() {
		return this.openInterest;
	}

	public void setOpenInterest(final String openInterest) {
		this.openInterest = openInterest;
	}

	public Double getMultiplier() {
		return this.multiplier;
	}

	public void setMultiplier(final Double multiplier) {
		this.multiplier = multiplier;
	}

	/**
	 * True for a row without a strike; OptionChainSelectedLeg then uses a contract size of 100, an
	 * empty expiry and the no-strike label.
	 */
	public boolean hasNoStrike() {
		return this.strike == null;
	}

	public String getAskPrice() {
		return this.askPrice;
	}

	public void setAskPrice(final String askPrice) {
		this.askPrice = askPrice;
	}

	public String getLegConidex() {
		return this.legConidex;
	}

	@Override
	public String toString() {
		// Shows only the strike, leg conidex and selected side, not the prices.
		return "OptionChainLegData[" + "strike=" + this.strike + ", legConidex=" + this.legConidex + ", selectedSide=" + this.selectedSide + ']';
	}

	public void setLegConidex(final String legConidex) {
		this.legConidex = legConidex;
	}

	public String getBidPrice() {
		return this.bidPrice;
	}

	public void setBidPrice(final String bidPrice) {
		this.bidPrice = bidPrice;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public PositionEventType getSelectedSide() {
		return this.selectedSide;
	}
}
