/*
 * Parses a portfolio response into flat position entries and a list of partitions. The constructor
 * splits the response data into field bundles by the required tags. A bundle with a position tag
 * becomes a PortfolioPosition, one with only a source tag becomes a Partition, and any other
 * bundle is dropped. Repeating field groups inside a position become extra positions in the
 * parent's fx entry map. The header supplies whether a flag is present and its boolean value.
 */
package portfolio;

import app.brarovia.FieldTags;
import brarovia.FixField;

import control.AppConfig;
import control.RecordManager;

import messages.AnnotationResult;
import messages.ApiError;
import messages.Field;
import messages.MessageUtil;

import utils.ItemList;
import utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PortfolioBase {
    public static final int MASK_A = FieldTags.SOURCE.getId();
    public static final int MASK_B = FieldTags.POSITION.getId();
    public Boolean flagValue;
    public final List entries;
    public List children;
    public final boolean hasFlag;
    public final ApiError source;

    public PortfolioBase(ApiError response, int[] requiredTags) {
        this.entries = new ArrayList();
        String raw = response.getData();
        ItemList bundles = MessageUtil.split(requiredTags, raw, false);
        this.hasFlag = FieldTags.FLAG.lookup(response.getHeader()) != null;
        AppConfig.instance().showTestPosition();
        int size = bundles.size();

        for (int i = 0; i < size; i++) {
            ItemList line = (ItemList)bundles.get(i);
            // A bundle carrying both tags is treated as a position, because the position check
            // runs first.
            if (hasTag(line, MASK_B)) {
                PortfolioPosition entry = new PortfolioPosition();
                fillEntries(line, entry);
                this.entries.add(entry);
            } else {
                String testPosition = findTag(line, MASK_A);
                if (testPosition != null) {
                    Partition node = new Partition();
                    fillPartition(line, node);
                    this.addPartition(node);
                }
            }
        }

        this.flagValue = FieldTags.FLAG_VALUE.getBoolean(response.getHeader());
        this.source = response;
    }

    public static boolean hasTag(ItemList bundle, int mask) {
        String raw = findTag(bundle, mask);
        return raw != null;
    }

    /**
     * Returns the value of the first field whose id matches, or null when none does. A matching
     * field whose value is null also gives null, so hasTag treats it as absent.
     */
    public static String findTag(ItemList bundle, int mask) {
        Iterator iterator = bundle.iterator();

        Field o;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            o = (Field)iterator.next();
        } while(o.getId() != mask);

        return o.getValue();
    }

    public final void addPartition(Partition node) {
        // The list is created lazily, so getPartitions returns null when no partition bundle was
        // found.
        if (this.children == null) {
            this.children = new ArrayList();
        }

        this.children.add(node);
    }

    public static void fillPartition(ItemList bundle, AnnotationResult node) {
        Iterator iterator = bundle.iterator();

        while(iterator.hasNext()) {
            Field field = (Field)iterator.next();
            int key = field.getId();
            FieldTags.TagHandler tag = FieldTags.forFixId(key);
            if (tag != null) {
                FixField fixField = tag.create(field.getValue());
                node.addField(fixField);
            } else {
                // Unknown field ids are logged and skipped, so the rest of the bundle still fills
                // the node.
                Logger.warning("FixTag for fixId=" + key + " not found");
            }
        }

    }

    public static void fillEntries(ItemList bundle, PortfolioPosition entry) {
        // Holds the fields of the group being gathered. It stays null until the first GROUP_START,
        // so group fields before that are dropped.
        List toJoin = null;
        Iterator iterator = bundle.iterator();

        while(iterator.hasNext()) {
            Field field = (Field)iterator.next();
            int key = field.getId();
            FieldTags.TagHandler tag = FieldTags.forFixId(key);
            if (tag != null) {
                // Type 16 tags belong to a repeating group that starts with GROUP_START.
                if (16 == tag.getType()) {
                    if (tag == FieldTags.GROUP_START) {
                        // A new GROUP_START closes the previous group, which becomes its own
                        // entry. For fields A, GROUP_START g1, X, GROUP_START g2, Y, the entry
                        // gets A plus two group entries built from g1, X and from g2, Y.
                        if (toJoin != null) {
                            addEntry(toJoin, entry);
                        }

                        toJoin = new ArrayList();
                        toJoin.add(field);
                    } else if (toJoin != null) {
                        toJoin.add(field);
                    }
                } else if (FieldTags.SERVER_MAPPING.equals(tag)) {
                    // The server mapping is applied through RecordManager's static method and is
                    // not stored on the entry.
                    String serverMapping = field.getValue();
                    RecordManager.applyServerMapping(serverMapping);
                } else {
                    FixField fixField = tag.create(field.getValue());
                    entry.addField(fixField);
                }
            } else {
                Logger.warning("FixTag for fixId=" + key + " not found");
            }
        }

        // The last group has no following GROUP_START, so it is flushed here.
        if (toJoin != null) {
            addEntry(toJoin, entry);
        }
    }

    public static void addEntry(List toJoin, PortfolioPosition entry) {
        // Each group entry starts as a copy of the parent as it stands at flush time, so it
        // carries only the parent fields read before the group closed.
        PortfolioPosition fxEntry = new PortfolioPosition(entry);
        Iterator iterator = toJoin.iterator();

        while(iterator.hasNext()) {
            Field field = (Field)iterator.next();
            FieldTags.TagHandler tag = FieldTags.forGroupFixId(field.getId());
            // FX_TAGS maps a group tag to another handler; when one exists, that handler builds
            // the field instead of the group tag itself.
            FieldTags.TagHandler fxTagB = FieldTags.FX_TAGS.get(tag);
            String value = field.getValue();
            if (fxTagB != null) {
                FixField tagB = fxTagB.create(value);
                fxEntry.addField(tagB);
            } else {
                FixField fixField = tag.create(value);
                fxEntry.addField(fixField);
            }
        }

        fxEntry.complete();
        // Stored under the completed entry's key, so a later group with the same key replaces the
        // earlier one.
        entry.getFxEntries().put(fxEntry.getKey(), fxEntry);
    }

    public Boolean getFlagValue() {
        return this.flagValue;
    }

    public ApiError getSource() {
        return this.source;
    }

    public List getPartitions() {
        return this.children;
    }

    public List getEntries() {
        return this.entries;
    }

    public boolean hasFlagSet() {
        return this.hasFlag;
    }
}
