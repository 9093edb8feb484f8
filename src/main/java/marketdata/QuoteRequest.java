/*
 * Builds quote request messages annotated "I" or "i" that carry a symbol field. The tag list is
 * written by MarketRequest.appendTags when the request is serialized.
 */
package marketdata;

import java.util.List;

import mktdata.MarketRequest;

import app.brarovia.FieldTags;

import messages.AnnotationResult;

public class QuoteRequest extends AnnotationResult
{
    public QuoteRequest()
    {
        this("i");
    }
    
    public QuoteRequest(String annotation)
    {
        super(annotation);
    }
    
    public static QuoteRequest createUpperTag(String symbol, List tags)
    {
        return create(symbol, tags, true);
    }
    
    public static QuoteRequest createLowerTag(String symbol, List tags)
    {
        return create(symbol, tags, false);
    }
    
    public static QuoteRequest create(String symbol, final List tags, boolean upper)
    {
        QuoteRequest request =
            new QuoteRequest(upper ? "I" : "i")
            {
                @Override
                public void appendTo(StringBuffer buffer) 
                {
                    MarketRequest.appendTags(tags, buffer);
                }
            };

        // init runs before the SYMBOL field is added.
        request.init();
        request.add(FieldTags.SYMBOL.create(symbol));
        return request;
    }
    
    public static QuoteRequest createWithPriority(final String symbol, final List tags, final boolean realtime, final String priority)
    {
        QuoteRequest request = create(symbol, tags, true);
        // The priority fields are added only for realtime requests.
        if (realtime)
        {
            request.add(FieldTags.PRIORITY_FLAG.create("P"));
            request.add(FieldTags.PRIORITY.create(priority));
        }
        return request;
    }
}
