/*
 * Represents one node of a portfolio partition tree: an AnnotationResult carrying fields, a
 * PartitionTotals summary and an optional list of child partitions. Each field added through
 * addField is also passed to applyField, so details follows the flag text field's parsed totals.
 * copy builds a deep copy of the subtree.
 */
package portfolio;

import app.brarovia.FieldTags;
import brarovia.FixField;
import brarovia.StringField;

import messages.AnnotationResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Partition extends AnnotationResult {
    public final PartitionTotals details;
    public List children;

    public Partition() {
        super("");
        this.details = new PartitionTotals();
    }

    public Partition(Partition ref) {
        super(ref.getHeading());
        // Totals are copied first and fields re-added afterwards, so flag text totals are applied
        // to the copy's details again through addField.
        this.details = new PartitionTotals(ref.details);
        this.setState(ref.getState());
        List existing = ref.children;
        // A null children list stays null in the copy rather than becoming empty.
        if (existing == null) {
            this.children = null;
        } else {
            int z = existing.size();
            List moreChildren = new ArrayList(z);

            Partition child;
            // Each child is copied recursively before it is added, so the copy shares no Partition
            // objects with the original. The FixField objects are re-added as they are.
            for(Iterator iterator = existing.iterator(); iterator.hasNext(); moreChildren.add(child)) {
                child = (Partition)iterator.next();
                child = child.copy();
            }

            this.children = moreChildren;
        }

        Iterator fieldIterator = ref.getFields().iterator();

        while(fieldIterator.hasNext()) {
            FixField owned = (FixField)fieldIterator.next();
            this.addField(owned);
        }

    }

    public String toText() {
        return FieldTags.TEXT.getString(this);
    }

    /**
     * True only for a non-null value equal to 1; null, 0 or 2 give false.
     */
    public static boolean isOne(Integer some) {
        if (some != null) {
            int counter = some;
            if (counter == 1) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Partition addField(FixField fixField) {
        super.addField(fixField);
        // Running applyField after the base add keeps details in step with each field, and
        // returning this allows chained calls.
        this.applyField(fixField);
        return this;
    }

    public void addChild(Partition child) {
        // The children list is created lazily, so getChildren returns null until the first child
        // is added.
        if (this.children == null) {
            this.children = new ArrayList();
        }

        this.children.add(child);
    }

    public String getName() {
        return this.details.getName();
    }

    public List getChildren() {
        return this.children;
    }

    public Partition copy() {
        return new Partition(this);
    }

    public Integer getCount() {
        return FieldTags.COUNT.getInteger(this);
    }

    public String getDetailText() {
        return this.details.getDetailText();
    }

    public PartitionSubType getSubType() {
        Integer stId = this.getSubTypeId();
        PartitionSubType pt = null;
        // A missing sub-type id, or one lookup does not know, gives null, and then isAccount and
        // isAllPositionsByContract are both false.
        if (stId != null) {
            pt = PartitionSubType.lookup(stId);
        }

        return pt;
    }

    public boolean isAccount() {
        return this.getSubType() == PartitionSubType.ACCOUNT;
    }

    public boolean isAllPositionsByContract() {
        return this.getSubType() == PartitionSubType.ALL_POSITIONS_BY_CONTRACT;
    }

    public boolean hasOne() {
        Integer some = this.getCount();
        return isOne(some);
    }

    public boolean hasOneAlt() {
        Integer some = this.getRawCount();
        return isOne(some);
    }

    public String getLabel() {
        return FieldTags.LABEL.getString(this);
    }

    public PartitionTotals getDetails() {
        return this.details;
    }

    public String getSource() {
        return FieldTags.SOURCE.getString(this);
    }

    public Integer getSubTypeId() {
        return FieldTags.SUB_TYPE.getInteger(this);
    }

    public Integer getTypeId() {
        return FieldTags.TYPE.getInteger(this);
    }

    public String getFlagText() {
        return FieldTags.FLAG_TEXT.getString(this);
    }

    public Integer getRawCount() {
        return FieldTags.RAW_COUNT.getInteger(this);
    }

    public String getKey() {
        return FieldTags.KEY.getString(this);
    }

    public void addAll(Partition other) {
        Iterator iterator = other.getFields().iterator();

        while(iterator.hasNext()) {
            FixField some = (FixField)iterator.next();
            // Uses updateField rather than addField, so this loop does not itself call applyField.
            this.updateField(some);
        }

    }

    // The flag text field carries encoded totals that are parsed into the details.
    public final void applyField(FixField some) {
        if (some.getTag() == FieldTags.FLAG_TEXT) {
            // A flag text field must be a StringField, or the cast throws ClassCastException.
            Map z = Disclosure.parse(((StringField)some).getValue());
            this.details.update(z);
        }

    }

    public static enum PartitionSubType {
        ACCOUNT(1),
        ALL_POSITIONS_BY_CONTRACT(2);

        private final int m_id;

        private PartitionSubType(int id) {
            this.m_id = id;
        }

        /**
         * Linear search by id: 1 gives ACCOUNT, 2 gives ALL_POSITIONS_BY_CONTRACT, and any other
         * id gives null.
         */
        public static PartitionSubType lookup(int lookup) {
            for (PartitionSubType pst : values()) {
                if (pst.m_id == lookup) {
                    return pst;
                }
            }

            return null;
        }
    }
}
