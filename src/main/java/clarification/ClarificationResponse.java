/*
 * Holds the clarification text read from the CLARIFICATION field of a reply's message type.
 */
package clarification;

import messages.ApiError;

import app.brarovia.FieldTags;

public class ClarificationResponse
{
    public final String text;

    public ClarificationResponse(final ApiError apiError)
    {
        text = FieldTags.CLARIFICATION.extract(apiError.getType());
    }

    public String getText()
    {
        return text;
    }
}
