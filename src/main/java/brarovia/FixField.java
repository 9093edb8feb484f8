package brarovia;

import app.brarovia.FieldTags;

/**
 * One protocol field: its tag and its value (as FieldTags.TagHandler.create builds it).
 */
public interface FixField {

    FieldTags.TagHandler getTag();

    String getValue();
}
