/*
 * Wraps one contract entry of a reply. The ContractDescription base reads the common contract
 * fields from the message. This class adds the strike, leg conidex, company name and multiplier,
 * plus a LegSnapshotData with market values read from the same message. LegContractsReply creates
 * one per matching group, or one from the header.
 */
package app.contracts;

import app.contracts2.ContractDescription;
import app.contracts2.SecurityType;
import app.brarovia.FieldTags;

import messages.MessageType;

public class LegContractDescription extends ContractDescription {
	public final String strike;
	public final String legConidex;
	public final String companyName;
	public final String legMultiplier;
	/**
	 * Read from the same message as the contract fields, so its quotes belong to this leg.
	 */
	public final LegSnapshotData snapshot;

	public LegContractDescription(final MessageType message) {
		super(message);
		this.strike = FieldTags.STRIKE.get(message);
		this.legConidex = FieldTags.LEG_CONIDEX.get(message);
		this.companyName = FieldTags.COMPANY_NAME.get(message);
		this.legMultiplier = FieldTags.LEG_MULTIPLIER.get(message);
		this.snapshot = new LegSnapshotData(message);
	}

	public String getLegConidex() {
		return this.legConidex;
	}

	public String getLegMultiplier() {
		return this.legMultiplier;
	}

	public LegSnapshotData getSnapshot() {
		return this.snapshot;
	}

	public String getStrike() {
		return this.strike;
	}

	@Override
	public String toString() {
		// Builds the text by alternating two variables; each field is appended only when set, so
		// absent values leave no "=null" entries.
		String s = "LegContractDescription[";
		String string = s;
		if (this.legConidex != null)
			string = s + "legConidex=" + this.legConidex;
		s = string;
		if (this.companyName != null)
			s = string + ", companyName=" + this.companyName;
		string = s;
		if (this.strike != null)
			string = s + ", strike=" + this.strike;
		s = string;
		if (this.legMultiplier != null)
			s = string + ", legMultiplier=" + this.legMultiplier;
		string = s;
		// conid is shown only when positive, so a conid of 0 is omitted.
		if (this.getConid() > 0)
			string = s + ", conid=" + this.getConid();
		s = string;
		if (this.getDescription() != null)
			s = string + ", description1=" + this.getDescription();
		string = s;
		if (this.getSecondaryDescription() != null)
			string = s + ", description2=" + this.getSecondaryDescription();
		s = string;
		if (this.getListingExchange() != null)
			s = string + ", listingExchange=" + this.getListingExchange();
		string = s;
		if (this.getMarketDataAvailability() != null)
			string = s + ", marketDataAvailability=" + this.getMarketDataAvailability();
		s = string;
		if (this.getSecurityType() != null) {
			s = string;
			// secType is printed only for types that SecurityType.isSupported accepts.
			if (SecurityType.isSupported(this.getSecurityType()))
				s = string + ", secType=" + this.getSecurityType().toString();
		}
		string = s;
		if (this.getSymbol() != null)
			string = s + ", symbol=" + this.getSymbol();
		return string + "]";
	}
}
