/*
 * Persists the state of every FeatureIntro constant as one string and chooses which intro to show
 * next. encode joins each constant's own encoding with a double line-end separator. decode splits
 * that text, reads field 1 of each part as a constant name and lets the matching constant load
 * itself. getTopFeatureIntro requires a paid account, runs checkUpgrade to apply any pending
 * upgrade state from PersistentSettings, then picks the highest-priority intro waiting to be
 * shown, subject to a 24-hour gap. The store is a lazily created singleton, and the FeatureIntro
 * constants hold the state.
 */
package zenralio.shared.persistent;

import zenralio.shared.app.BaseTwsPlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import proto.Decodable;
import proto.Encodable;
import proto.ProtoMessage;

import app.android.ServiceLocator;

import strings.StringSplitter;
import strings.StringUtils;

import utils.Logger;

public class FeatureIntroStore implements Encodable, Decodable {
	public static FeatureIntroStore instance;
	public static final String SEPARATOR= ProtoMessage.PROTO_EOL+ ProtoMessage.PROTO_EOL;

	/**
	 * Linear scan by exact enum name; returns null for an unknown name or for null.
	 */
	public static FeatureIntro findByName(String name){
		for (FeatureIntro value : FeatureIntro.values()) {
			if(value.name().equals(name)){
				return value;
			}
		}
		return null;
	}

	public static FeatureIntroStore getInstance(){
		if(instance==null){
			instance=new FeatureIntroStore();
		}
		return instance;
	}

	public static boolean anyShownWithin24Hours(){
		final FeatureIntro[] values = FeatureIntro.values();
		for (FeatureIntro fi : values) {
			if(fi.wasShownLessThan24hAgo()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String encode(){
		StringBuilder ret=new StringBuilder();
		final FeatureIntro[] values = FeatureIntro.values();
		for (FeatureIntro value : values) {
			String encoded = value.encode();
			// Adds the separator only between items, so one intro encodes with no separator.
			if(ret.length()!=0) {
				ret.append(SEPARATOR);
			}
			ret.append(encoded);
		}
		return ret.toString();
	}

	/**
	 * Runs only when a last upgrade state is stored. For NEW_USER every intro is rewritten: those
	 * that canBeShown become SHOWN with new-user defaults, and the rest become TO_BE_SHOWN. For
	 * UPGRADE only intros still INITIAL move to TO_BE_SHOWN with upgrade defaults. The store is
	 * flushed only when something changed.
	 */
	public void checkUpgrade() {
		PersistentSettings ps = PersistentSettings.instance;
		String val = ps.getLastUpgradeState();
		Logger.debug("checkUpgrade() lastUpgradeState="+val);
		if (StringUtils.isNotEmpty(val)) {
			boolean dirty=false;
			final FeatureIntro[] values = FeatureIntro.values();
			for (FeatureIntro fi : values) {
				Logger.debug(" featureIntro="+fi);
				if(val.equals(BaseTwsPlatform.UpgradeState.NEW_USER.codeName())) {
					if(fi.canBeShown()) {
						Logger.debug(fi.name()+" set as SHOWN, applyDefaults");
						fi.state(FeatureIntro.State.STATE_SHOWN);
						fi.applyDefaultsForNewUser();
					} else {
						fi.state(FeatureIntro.State.STATE_TO_BE_SHOWN);
					}
					dirty=true;
				} else if(val.equals(BaseTwsPlatform.UpgradeState.UPGRADE.codeName())) {
					if(fi.state()== FeatureIntro.State.STATE_INITIAL) {
						Logger.debug(fi.name()+" set as TO_BE_SHOWN");
						fi.state(FeatureIntro.State.STATE_TO_BE_SHOWN);
						fi.applyDefaultsForUpgradeUser();
						dirty=true;
					}
				}
			}
			if(dirty) {
				PersistentStore.getInstance().flush();
			}
			// Cleared even when nothing changed or the value matched neither state, so each stored
			// state is handled at most once.
			ps.setLastUpgradeState(null);
		}

	}

	/**
	 * Nothing is reset first, so constants missing from the text keep whatever state they already
	 * had, and parts with unknown names are skipped.
	 */
	@Override
	public void decode(String str) {
		StringSplitter t=new StringSplitter(str, SEPARATOR);
		while(t.hasMoreTokens()){
			String data=t.nextToken();
			ProtoMessage msg=new ProtoMessage(data);
			String key= msg.getString(1);
			FeatureIntro fi=findByName(key);
			if(fi!=null) {
				fi.init(msg);
			}
		}
	}

	/**
	 * Returns null for non-paid accounts before checkUpgrade runs, so a pending upgrade state
	 * stays stored until a paid account calls this.
	 */
	public FeatureIntro getTopFeatureIntro() {
		if(!ServiceLocator.instance().isPaidAccount()){
			Logger.debug(" not allowed to display FeatureIntro for Demo or Free");
			return null;
		}
		checkUpgrade();

		Logger.debug("getTopFeatureIntro()");
		List list = new ArrayList(FeatureIntro.values().length);
		for (FeatureIntro fi : FeatureIntro.values()) {
			Logger.debug(" featureIntro="+fi+ ", canBeShown="+fi.canBeShown());
			if(fi.state()== FeatureIntro.State.STATE_TO_BE_SHOWN && fi.canBeShown()) {
				list.add(fi);
			}
		}
		Collections.sort(list, new Comparator<FeatureIntro>() {
			@Override
			public int compare(FeatureIntro fi1, FeatureIntro fi2) {
				// Sorts in descending order: with priorities 5 and 2, 2 - 5 is negative, which
				// puts the priority-5 intro first.
				return fi2.priority() - fi1.priority();
			}
		});
		Logger.debug("getTopFeatureIntro() sorted="+list);
		if(!list.isEmpty()){
			final FeatureIntro ret = (FeatureIntro) list.get(0);
			// Checks only the top candidate. If it needs the 24-hour wait and any intro was shown
			// in the last 24 hours, the result is null, even when a lower intro would not need the
			// wait.
			if(ret.need24HourWait() && anyShownWithin24Hours()) {
				Logger.debug(" not allowed to display multiple FeatureIntro dialogs in 24 h");
				return null;
			}
			return ret;
		} else {
			return null;
		}
	}
}
