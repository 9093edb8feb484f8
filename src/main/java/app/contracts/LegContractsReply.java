/*
 * Turns a reply into a list of LegContractDescription objects. Strike groups take priority.
 * Without them, only stock replies are considered: their leg-conidex groups are used, or, when
 * none exist, the header itself becomes the single contract. Any other reply leaves the list
 * empty.
 */
package app.contracts;

import app.contracts2.SecurityType;
import app.brarovia.FieldTags;

import messages.ApiError;
import messages.MessageType;
import messages.MessageUtil;

import utils.ItemList;

import strings.StringUtils;

public class LegContractsReply {
	/**
	 * One-element tag sets that pick out groups by strike or by leg conidex.
	 */
	public static final int[] STRIKE_TAGS;
	public static final int[] LEG_CONID_TAGS;

	static {
		STRIKE_TAGS = new int[]{FieldTags.STRIKE.tag()};
		LEG_CONID_TAGS = new int[]{FieldTags.LEG_CONIDEX.tag()};
	}

	public final ItemList contracts;

	public LegContractsReply(final ApiError apiError) {
		this.contracts = new ItemList();
		final ItemList strikeGroups = MessageUtil.filterGroups(LegContractsReply.STRIKE_TAGS, apiError.groups());
		if (strikeGroups.size() != 0) {
			this.addContracts(strikeGroups);
			return;
		}
		final MessageType message = apiError.header();
		final String secType = FieldTags.SEC_TYPE.get(message);
		// An empty secType or a non-stock type ends here with no contracts.
		if (!StringUtils.isNotEmpty(secType) || !SecurityType.STOCK.matchesCode(secType))
			return;
		final ItemList legGroups = MessageUtil.filterGroups(LegContractsReply.LEG_CONID_TAGS, apiError.groups());
		if (legGroups.size() > 0) {
			this.addContracts(legGroups);
			return;
		}
		// A stock reply without leg groups still yields one contract, built from the header.
		this.contracts.add(new LegContractDescription(message));
	}

	public ItemList getContracts() {
		return this.contracts;
	}

	public boolean hasNoContracts() {
		return this.contracts.isEmpty();
	}

	public final void addContracts(final ItemList list) {
		for (int i = 0; i < list.size(); ++i) {
			this.contracts.add(new LegContractDescription((MessageType) list.get(i)));
		}
	}

	@Override
	public String toString() {
		return "LegContractsReply[contracts=" + this.contracts + "]";
	}
}
