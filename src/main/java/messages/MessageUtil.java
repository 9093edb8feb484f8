package messages;

import java.util.ArrayList;
import java.util.List;

/** Helpers to find fields and groups in received messages. */
public final class MessageUtil {
    private MessageUtil() {
    }

    /**
     * The parts of a message that carry the tag: the message itself (when it has the tag) and
     * each of its groups that has it, as annotation results.
     */
    public static List findByTag(int tag, MessageType message) {
        List result = new ArrayList();
        if (message == null) {
            return result;
        }
        if (message.has(tag)) {
            result.add(message instanceof AnnotationResult ? message : new AnnotationResult(message));
        }
        for (MessageType group : message.groups()) {
            if (group.has(tag)) {
                result.add(group instanceof AnnotationResult ? group : new AnnotationResult(group));
            }
        }
        return result;
    }

    /** The groups that have at least one of the tags, in their order. */
    public static utils.ItemList filterGroups(int[] tags, List<MessageType> groups) {
        utils.ItemList result = new utils.ItemList();
        if (groups == null) {
            return result;
        }
        for (MessageType group : groups) {
            for (int tag : tags) {
                if (group.has(tag)) {
                    result.add(group);
                    break;
                }
            }
        }
        return result;
    }

    /** Whether a list of {@link Field}s (as split returns them) has a field of the tag. */
    public static boolean contains(List fields, app.brarovia.FieldTags.TagHandler tag) {
        if (fields == null || tag == null) {
            return false;
        }
        for (Object f : fields) {
            if (f instanceof Field && ((Field) f).getTag() == tag.getId()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the message or one of its groups has the tag. */
    public static boolean contains(int tag, MessageType message) {
        return !findByTag(tag, message).isEmpty();
    }

    /**
     * Splits the fields of a raw body (tag=value separated by the wire separator, the message type
     * first) into messages: a new message starts at each field whose tag is one of the given tags.
     * Fields before the first such tag are kept as a message of their own only when keepLeading.
     * Each message is a list of {@link Field}s.
     */
    public static utils.ItemList split(int[] tags, String body, boolean keepLeading) {
        utils.ItemList result = new utils.ItemList();
        if (body == null) {
            return result;
        }
        utils.ItemList current = null;
        String[] parts = body.split(String.valueOf(com.connection.connect.WireFormat.SEP), -1);
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq <= 0) {
                continue;
            }
            int tag;
            try {
                tag = Integer.parseInt(parts[i].substring(0, eq));
            } catch (NumberFormatException e) {
                continue;
            }
            boolean starts = false;
            for (int t : tags) {
                if (t == tag) {
                    starts = true;
                }
            }
            if (starts || current == null) {
                if (!starts && !keepLeading) {
                    continue;
                }
                current = new utils.ItemList();
                result.add(current);
            }
            current.add(new Field(tag, parts[i].substring(eq + 1)));
        }
        return result;
    }

    /** Parses a wire body. */
    public static AnnotationResult parse(String body) {
        return AnnotationResult.parse(body);
    }
}
