/*
 * Makes "dp" text messages through an anonymous subclass whose writeBody appends the captured
 * title and body as tagged fields. The footer is appended only when it is non-null. The result has
 * already had init called when it is returned.
 */
package app.contracts2;

import app.brarovia.FieldTags;
import messages.AnnotationResult;

public abstract class TextBlockMessage extends AnnotationResult {

    public TextBlockMessage() {
        super("dp");
    }

    public static AnnotationResult buildTextMessage(String title, String body, String footer) {
        AnnotationResult result = new TextBlockMessage() {
            @Override
            public void writeBody(StringBuffer s) {
                FieldTags.TITLE.append(s, title);
                FieldTags.BODY.append(s, body);
                if (footer != null)
                    FieldTags.FOOTER.append(s, footer);
            }
        };
        result.init();
        return result;
    }
}
