package records;

import app.brarovia.FieldTags;

/** A record whose fields are read by their tags (FieldTags.X.getString(record)): an order of a live orders table. */
public interface FieldTagsRecord extends FieldTags.FieldSource {
}
