/*
 * A FIFO queue of PromptRequest objects backed by a Vector and reached through a lazily created
 * shared instance.
 */
package marketdata;

import java.util.Vector;

import app.contracts2.PromptRequest;

public class RequestQueue
{
    public Vector queue;

    public static RequestQueue instance;

    public RequestQueue()
    {
        queue = new Vector();
    }

    public static RequestQueue getInstance()
    {
        if (instance == null)
        {
            instance = new RequestQueue();
        }

        return instance;
    }

    public void enqueue(PromptRequest request)
    {
        queue.addElement(request);
    }

    public PromptRequest peek()
    {
        // Returns the head without removing it, or null when the queue is empty.
        return queue.isEmpty() ? null : (PromptRequest) queue.elementAt(0);
    }

    public boolean dequeue()
    {
        if (!queue.isEmpty())
        {
            queue.removeElementAt(0);
        }

        // Reports whether items remain after removal: with two queued, it returns true, then
        // false, and it stays false once the queue is empty.
        return !queue.isEmpty();
    }
}
