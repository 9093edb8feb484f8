/*
 * Holds one leg's quote and option-greek values, read once from a message. Every value is text
 * except the underlying price, which is a Double. The fields are final and set only in the
 * constructor.
 */
package app.contracts;

import app.brarovia.FieldTags;

import messages.MessageType;

public class LegSnapshotData {
	public final String last;
	public final String change;
	public final String bid;
	public final String ask;
	public final String delta;
	public final String gamma;
	public final String theta;
	public final String openInterest;
	public final String bidSize;
	public final String askSize;
	public final String marketDataAvailability;
	/**
	 * The only non-text field: FieldTags.UNDERLYING_PRICE.get yields a Double.
	 */
	public final Double underlyingPrice;
	public final String timeValue;

	public LegSnapshotData(final MessageType message) {
		this.last = FieldTags.LAST.get(message);
		this.change = FieldTags.CHANGE.get(message);
		this.bid = FieldTags.BID.get(message);
		this.ask = FieldTags.ASK.get(message);
		this.delta = FieldTags.DELTA.get(message);
		this.gamma = FieldTags.GAMMA.get(message);
		this.theta = FieldTags.THETA.get(message);
		this.openInterest = FieldTags.OPEN_INTEREST.get(message);
		this.bidSize = FieldTags.BID_SIZE.get(message);
		this.askSize = FieldTags.ASK_SIZE.get(message);
		this.marketDataAvailability = FieldTags.MARKET_DATA_AVAILABILITY.get(message);
		this.underlyingPrice = FieldTags.UNDERLYING_PRICE.get(message);
		this.timeValue = FieldTags.TIME_VALUE.get(message);
	}

	/**
	 * Getters return the stored strings unchanged; no parsing happens here, so callers convert
	 * bid, ask and sizes themselves.
	 */
	public String getAsk() {
		return this.ask;
	}

	public String getAskSize() {
		return this.askSize;
	}

	public String getBid() {
		return this.bid;
	}

	public String getBidSize() {
		return this.bidSize;
	}

	public String getChange() {
		return this.change;
	}

	public String getDelta() {
		return this.delta;
	}

	public String getGamma() {
		return this.gamma;
	}

	public String getLast() {
		return this.last;
	}

	public String getTheta() {
		return this.theta;
	}

	public String getTimeValue() {
		return this.timeValue;
	}

	public String getOpenInterest() {
		return this.openInterest;
	}

	public Double getUnderlyingPrice() {
		return this.underlyingPrice;
	}

	public String getMarketDataAvailability() {
		return this.marketDataAvailability;
	}

	@Override
	public String toString() {
		// Prints a subset: gamma, theta, open interest and underlying price are stored and have
		// getters, but they are left out of this text.
		final StringBuilder sb = new StringBuilder();
		sb.append("LegSnapshotData[");
		sb.append("last=").append(this.last);
		sb.append(", change=").append(this.change);
		sb.append(", bid=").append(this.bid);
		sb.append(", ask=").append(this.ask);
		sb.append(", delta=").append(this.delta);
		sb.append(" askSize=").append(this.askSize);
		sb.append(", bidSize=").append(this.bidSize);
		sb.append("m_mktDataAvailability=").append(this.marketDataAvailability);
		sb.append(", timeValue=").append(this.timeValue);
		sb.append("]");
		return sb.toString();
	}
}
