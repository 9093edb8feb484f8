/*
 * Receives API replies and routes them: message text goes to the MarketDataHandler's send, while
 * market data fields are parsed into a QuoteRequest that is handed to processQuotes. Any other
 * reply is only logged.
 */
package marketdata;

import app.brarovia.FieldTags;

import json.handler.ErrorSink;
import json.handler.RequestSink;
import json.handler.ResponseSink;

import messages.ApiError;
import messages.Field;
import messages.MessageType;
import messages.MessageUtil;

import utils.ItemList;
import utils.Logger;

public class MarketDataCommand implements ResponseSink, RequestSink, ErrorSink
{
    public final MarketDataHandler processor;
    
    public MarketDataCommand(final MarketDataHandler processor)
    {
        this.processor = processor;
    }
    
    @SuppressWarnings("boxing")
    public static void handleQuotes(QuoteRequest request, ApiError response)
    {
        // Splits the reply data into item lists at each MARKET_DATA tag; each list holds Field
        // items.
        final ItemList messages = MessageUtil.split(new int[] { FieldTags.MARKET_DATA.tag() }, response.getData(), false);

        ItemList message;
        Field field;
        final int _n = messages.size();
        int _m;
        for (int i = 0; i < _n; i++)
        {
            message = (ItemList) messages.get(i);
            _m = message.size();
            for (int j = 0; j < _m; j++)
            {
                field = (Field) message.get(j);
                
                // The field's tag picks a parser. Recognized fields are parsed and added to the
                // request, while unknown tags are logged and skipped.
                final FieldTags.TagHandler handler = FieldTags.handlerFor(field.tagId());
                if (handler != null)
                {
                   request.add(handler.parse(field.value()));
                }
                else
                {
                    Logger.warn("mktdata.MarketDataCommand.handleQuotes: failed to recognize tag " + field);
                }
            }
        }
    }

    @Override
    public void process(ApiError response)
    {
        MessageType msg = response.getType();
        if (FieldTags.MESSAGE.isPresent(msg))
        {
            processor.send(FieldTags.MESSAGE.extractText(msg));
        }
        else if (FieldTags.MARKET_DATA.isPresent(msg))
        {
            // Fields are parsed only for modes 1 and 2. For any other mode, processQuotes still
            // receives an empty QuoteRequest.
            QuoteRequest rsp = new QuoteRequest();
            switch (processor.getMode())
            {
            case 1:
            case 2:
                handleQuotes(rsp, response);
                break;
            }
            
            processor.processQuotes(rsp);
        }
        else
        {
            Logger.log("can't recognize response [" + response + "]");
        }
    }

    @Override
    public String toString()
    {
        return "MarketDataCommand[" + hashCode() + 
            ", m_processor=" + processor + 
            "]";
    }
}
