package app.feature;

import java.util.Arrays;

import utils.FeaturesHelper;

public class DefaultFeatureList extends FeatureList {

	public DefaultFeatureList() {
		// FRAC_SHARES is created force-disabled, so enabling it has no effect. EVENT_TRADER_NATIVE
		// and SELVETRO are supported only while their FeaturesHelper flags are on.
		super(Arrays.asList(new LockableIntroDescriptor("CASH_QTY"), new LockableIntroDescriptor("CASH_QTY_BLINK"), new LockableIntroDescriptor("FRAC_SHARES", true), new LockableIntroDescriptor("TRADE_WORLDWIDE"), new LockableIntroDescriptor("EVENT_TRADER"), new LockableIntroDescriptor("EVENT_TRADER_NATIVE") {
			@Override
			public boolean isSupported() {
				return FeaturesHelper.instance().isEventTraderNativeEnabled();
			}
		}, new LockableIntroDescriptor("RECURRING_INVESTMENTS"), new LockableIntroDescriptor("NEWS_AND_RESEARCH"), new LockableIntroDescriptor("MANAGE_DEVICES"), new LockableIntroDescriptor("TRADE_PUSH_SETTING"), new LockableIntroDescriptor("SELVETRO") {
			@Override
			public boolean isSupported() {
				return FeaturesHelper.instance().isSelvetroEnabled();
			}
		}));
	}

}
