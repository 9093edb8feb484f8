package app.contracts2;

import app.brarovia.FieldTags;
import messages.AnnotationResult;

/**
 * Simple encapsulation of title and text blocks of message. 
 */
public class SimpleMessage extends AnnotationResult {
	
	public SimpleMessage() {
		super("g");
	}
	
	public static SimpleMessage create(String title, String text) {
		SimpleMessage m = new SimpleMessage();
		// init() comes before the fields are added.
		m.init();
		m.add(FieldTags.TITLE.of(title));
		m.add(FieldTags.MESSAGE.of(text));
		return m;
	}
}
