/*
 * Builds a "qi" message carrying a title field followed by a body field; create calls init before
 * adding either.
 */
package app.contracts2;

import app.brarovia.FieldTags;
import messages.AnnotationResult;

public class ScopedMessage extends AnnotationResult {
	public ScopedMessage() {
		super("qi");
	}
	
	public static ScopedMessage create(String title, String body) {
		ScopedMessage msg = new ScopedMessage();
		msg.init();
		msg.add(FieldTags.TITLE.of(title));
		msg.add(FieldTags.BODY.of(body));
		return msg;
	}
}
