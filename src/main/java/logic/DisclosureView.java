package logic;

/** An order message view that runs a callback once the disclosure is accepted. */
public interface DisclosureView extends OrderMessageView {
    Runnable getCallback();

    void setCallback(Runnable callback);
}
