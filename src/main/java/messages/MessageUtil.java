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

    /** Whether the message or one of its groups has the tag. */
    public static boolean contains(int tag, MessageType message) {
        return !findByTag(tag, message).isEmpty();
    }

    /** Parses a wire body. */
    public static AnnotationResult parse(String body) {
        return AnnotationResult.parse(body);
    }
}
