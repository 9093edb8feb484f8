/*
 * Adapts ResponseCallback to a ResponseHandler, wrapping each ApiError reply in a
 * ClarificationResponse and passing failure messages through unchanged.
 */
package clarification;

import json.handler.ResponseCallback;

import messages.ApiError;

public class ClarificationCallback extends ResponseCallback
{
    public final ResponseHandler handler;

    public ClarificationCallback(final ResponseHandler theHandler)
    {
        handler = theHandler;
    }

    @Override
    public void onFailure(String errorMessage)
    {
        handler.onFailure(errorMessage);
    }

    @Override
    public void onResponse(final ApiError apiError)
    {
        handler.onResponse(new ClarificationResponse(apiError));
    }
}
