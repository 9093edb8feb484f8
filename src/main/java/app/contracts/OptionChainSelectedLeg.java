/*
 * Wraps a chain row the user picked, together with its right and expiry, and computes the signed
 * price and market value of the position. The side is stored in the shared OptionChainLegData. The
 * constructor's BUY and any later setSide call therefore change that row for every holder of it.
 */
package app.contracts;

import app.contracts2.OptionRight;

import control.PositionEventType;

import messages.InvalidDataException;

import html.HtmlUtils;

import utils.NumberUtils;

import strings.StringUtils;

public final class OptionChainSelectedLeg {
	/**
	 * Public and mutable: getPrice drops everything up to and including the first occurrence of
	 * this character, so changing it changes how every price string is read.
	 */
	public static char defaultRight = 'C';
	public final OptionChainLegData legData;
	public final OptionRight right;
	public final String expiry;
	public int quantity;

	public OptionChainSelectedLeg(final OptionChainLegData legData, final OptionRight right, final String expiry) {
		this.legData = legData;
		this.right = right;
		this.expiry = expiry;
		// Quantity starts at the contract size: 100 for a no-strike row, 1 otherwise.
		this.quantity = this.getContractSize();
		legData.setSelectedSide(PositionEventType.BUY);
	}

	public int getContractSize() {
		return this.legData.hasNoStrike() ? 100 : 1;
	}

	public String getExpiry() {
		return this.expiry;
	}

	public String getExpiryOrEmpty() {
		return this.legData.hasNoStrike() ? "" : this.getExpiry();
	}

	/**
	 * Only a BUY side counts as ready; readiness also decides model versus last price and the sign
	 * in getPrice.
	 */
	public boolean isReady() {
		return this.getSelectedSide().isBuy();
	}

	public OptionChainLegData getLegData() {
		return this.legData;
	}

	/**
	 * The row's multiplier. Throws InvalidDataException when the row has none.
	 */
	public double getMultiplier() throws InvalidDataException {
		final Double multiplier = this.legData.getMultiplier();
		if (multiplier == null)
			throw new InvalidDataException("No multiplier information");
		return multiplier;
	}

	public double getMarketValue() throws InvalidDataException {
		// Example: price 1.25 on a ready row, quantity 1 and multiplier 100 gives 125.0; the same
		// row when not ready gives -125.0.
		return this.getPrice() * this.quantity * this.getMultiplier();
	}

	public double getPrice() throws InvalidDataException {
		// Ready rows use the model price and others the last price, each falling back to the ask
		// price; e.g. "C1.25" becomes 1.25, returned as -1.25 when not ready.
		final boolean ready = this.isReady();
		String price;
		if (ready)
			price = this.legData.getModelPrice();
		else
			price = this.legData.getLastPrice();
		if (StringUtils.isEmpty(price))
			price = this.legData.getAskPrice();
		if (StringUtils.isEmpty(price))
			throw new InvalidDataException("No price information");
		// only the part after the marker character is parsed
		final int index = price.indexOf(OptionChainSelectedLeg.defaultRight);
		String number = price;
		if (index >= 0)
			number = price.substring(index + 1);
		try {
			final double value = NumberUtils.parseDoubleStrict(number);
			return !ready ? -value : value;
		} catch (NumberFormatException ex) {
			// A parse failure is rethrown with the full original text, not only the part that was
			// parsed.
			throw new NumberFormatException("Unknown price format:" + price);
		}
	}

	public int getQuantity() {
		return this.quantity;
	}

	public void setQuantity(final int quantity) {
		this.quantity = quantity;
	}

	public OptionRight getRight() {
		return this.right;
	}

	public String getRightCode() {
		String label;
		if (this.legData.hasNoStrike())
			label = HtmlUtils.get(HtmlUtils.NO_STRIKE_LABEL);
		else
			label = this.getRight().getLabel();
		return label;
	}

	public final PositionEventType getSelectedSide() {
		PositionEventType selectedSide;
		if (this.legData != null)
			selectedSide = this.legData.getSelectedSide();
		else
			selectedSide = null;
		PositionEventType unknown;
		if (selectedSide == null)
			unknown = PositionEventType.UNKNOWN;
		else
			unknown = selectedSide;
		return unknown;
	}

	public char getSideChar() {
		return this.getSelectedSide().getCode();
	}

	public void setSide(final char c) {
		this.legData.setSelectedSide(PositionEventType.fromCode(c));
	}

	@Override
	public String toString() {
		return "OptionChainSelectedLeg[" + "expiry=" + this.expiry + ", quantity=" + this.quantity + ", right=" + this.right + ", legData=" + this.legData + ']';
	}
}
