/*
 * Collects the market-data changes produced when a record's values update, as a set of
 * MktDataChange entries. Each entry pairs a fix tag with its market-data field and the old and new
 * values. setChange resolves the field, looking it up through WebAppColumnsDescriptorWrapper when
 * none is given, and replaces an earlier unresolved entry for the same tag. The read methods work
 * on a copy of the set and key on the resolved field, not on the fix tag.
 */
package control;

import column.WebAppColumnsDescriptorWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.brarovia.FieldTags;

import utils.Logger;
import utils.MarginPair;
import utils.PrefixedLogger;

import core.LogChannel;
import strings.StringUtils;

public class MktDataChangesSet extends HashSet implements messages.AnnotationResult.ChangeSink {
	public final LogChannel logger;

	// fix tags for which a missing market-data field is expected and not looked up
	public static final Collection ignoredTags;

	public MktDataChangesSet() {
		logger = new PrefixedLogger("MktDataChangesSet");
	}

	public void setChange(Integer fixTag, Integer mktDataField, Object oldValue, Object newValue) {
		// A given field is used as is, and an ignored tag keeps a null field without any lookup.
		// Otherwise the field comes from the descriptor wrapper, or stays null when no wrapper
		// instance exists.
		final Integer field = mktDataField!=null || ignoredTags.contains(fixTag) ? mktDataField : WebAppColumnsDescriptorWrapper.instance()!=null ? WebAppColumnsDescriptorWrapper.instance().mktDataFieldFor(fixTag) : null;

		if (field!=null) {
			// replace an earlier change for this tag that had no market-data field
			MktDataChange previous = null;
			final Iterator it = iterator();
			while (it.hasNext()) {
				final MktDataChange i = (MktDataChange) it.next();
				if (StringUtils.areEqual(i.tag, fixTag)) {
					if (i.value == null) {
						previous = i;
						// Only the first such entry is removed; a second unresolved entry for the
						// same tag stays in the set.
						break;
					}
				}
			}
			if (previous != null) {
				this.remove(previous);
			}
		}
		if (field==null && logger.logAll() && !ignoredTags.contains(fixTag)) {
			logger.log(" MktDataChangesSet.add Flag for fixTag: " + fixTag + " was not found. Probably it will be updated");
		}

		// An entry with a null field is still added. Set equality merges it only with an entry
		// that has an equal tag and field and the very same old and new value objects.
		add(new MktDataChange(fixTag, field, oldValue, newValue));
	}

	public void add(Integer fixTag, Integer mktDataField, Object oldValue, Object newValue) {
		setChange(fixTag, mktDataField, oldValue, newValue);
	}

	/** The market-data fields that the changes touched. */
	public Collection changedFields() {
		return getValues();
	}

	public Collection getColumns() {
		return getValues();
	}

	/**
	 * The argument is compared with each change's market-data field, not its fix tag. If several
	 * changes match, the HashSet order decides which old/new pair is returned.
	 */
	public MarginPair findByTag(Integer tag) {
		final Set copy = new HashSet(this);
		for (Iterator it = copy.iterator(); it.hasNext();) {
			final MktDataChange change = (MktDataChange) it.next();
			final int fixTag = Logger.intValue(change.value, Integer.MIN_VALUE);
			if (fixTag == tag) {
				return new MarginPair(change.oldValue, change.newValue);
			}
		}
		return null;
	}

	public Collection getValues() {
		final Set copy = new HashSet(this);
		final Set set = new HashSet();
		for (Iterator it = copy.iterator(); it.hasNext();) {
			final MktDataChange change = (MktDataChange) it.next();
			if (change.value != null) {
				set.add(change.value);
			}
		}
		return set;
	}

	public boolean hasChange(int tag) {
		final Set copy = new HashSet(this);
		for (Iterator it = copy.iterator(); it.hasNext();) {
			final MktDataChange change = (MktDataChange) it.next();
			// A change counts only when its field equals the argument and StringUtils.areEqual
			// finds its old and new values different.
			if (Logger.intValue(change.value, Integer.MIN_VALUE) == tag && !StringUtils.areEqual(change.oldValue, change.newValue)) {
				return true;
			}
		}
		return false;
	}

	static {
		ignoredTags = Collections.singletonList(FieldTags.UNMAPPED.getTag());
	}

	public static class MktDataChange {
		public final Integer tag;
		public final Integer value;
		public final Object oldValue;
		public final Object newValue;

		public MktDataChange(Integer tag, Integer value, Object oldValue, Object newValue) {
			this.tag = tag;
			this.value = value;
			this.oldValue = oldValue;
			this.newValue = newValue;
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) return true;
			if (!(o instanceof MktDataChange)) return false;
			final MktDataChange ch = (MktDataChange) o;
			// Tag and field compare by value, but old and new values compare by reference, so two
			// changes holding equal yet distinct value objects are separate set members.
			return !(!StringUtils.areEqual(this.tag, ch.tag) || !StringUtils.areEqual(this.value, ch.value) ||
				this.newValue != ch.newValue || this.oldValue != ch.oldValue);
		}

		@Override
		public final int hashCode() {
			// The tag must be non-null. With tag 10, field 2 and no old or new value, the hash is
			// 10 * 3 + 2 = 32.
			int result = this.tag.hashCode();
			if (this.value!=null) {result = result * 3 + this.value.hashCode();}
			if (this.newValue!=null) {result = result * 5 + this.newValue.hashCode();}
			if (this.oldValue!=null) {result = result * 7 + this.oldValue.hashCode();}
			return result;
		}
	}
}
