/*
 * Callbacks that ClarificationCache uses to store a reply or a failure message.
 */
package clarification;

public interface ResponseHandler
{
    void onResponse(ClarificationResponse response);
    void onFailure(String error);
}
