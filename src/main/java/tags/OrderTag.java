package tags;

import app.brarovia.FieldTags;

/** One field of an order update: its tag (the handler that reads and writes it) and its value. */
public interface OrderTag extends brarovia.FixField {
    FieldTags.TagHandler getHandler();
}
