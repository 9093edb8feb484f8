package m3;

import java.util.concurrent.atomic.AtomicInteger;

import contract.ContractDetailsBuilder;

import melneno.WebAppHandler;
import melneno.WebDrivenMessageHandler;

import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * A web app shown as a section of a screen (e.g. of contract details): one subscription per section
 * instance, known by the section's id and an instance number. It follows the screen's contract
 * ({@link #onContractDetails}) and subscribes only when {@link #isReadyToSubscribe()}.
 */
public abstract class WebDrivenSubscription2 extends WebDrivenSubscription {

    private static final AtomicInteger s_instances = new AtomicInteger();

    /** Tells the instances of one section apart (stored state, subscription key). */
    public final int uniqueId;

    private final String m_sectionId;
    private String m_contractId;

    public WebDrivenSubscription2(String sectionId) {
        this(sectionId, s_instances.incrementAndGet());
    }

    private WebDrivenSubscription2(String sectionId, int uniqueId) {
        super(new BaseSubscription.SubscriptionKey(sectionId + '#' + uniqueId));
        this.uniqueId = uniqueId;
        m_sectionId = sectionId;
    }

    /** The contract (its conidEx key) the section shows, or null before the screen's contract is known. */
    public String contractId() {
        return m_contractId;
    }

    /** The screen's contract: remembered, and a subscribed section loads its page again for it. */
    public void onContractDetails(ContractDetailsBuilder.ContractDetailsRequest contract) {
        m_contractId = contract.details().contractId();
        if (isSubscribed()) {
            onSubscribeImpl();
        }
    }

    /** Whether the section may subscribe now; a subclass adds what its page needs. */
    public boolean isReadyToSubscribe() {
        return !isDestroyed();
    }

    @Override
    public boolean canSubscribe() {
        return super.canSubscribe() && isReadyToSubscribe();
    }

    /** Subscribes (when ready); with load the page is prepared at once, without waiting for a view. */
    public void subscribe(boolean load) {
        subscribe();
        if (load && isSubscribed()) {
            loadWebApp();
        }
    }

    @Override
    public void onUnsubscribe() {
        super.onUnsubscribe();
        onUnsubscribeImpl();
    }

    /** The section stops: what it started in onSubscribeImpl is undone here. */
    public void onUnsubscribeImpl() {
    }

    /** Forgets the page's state; with stop the page is also prepared anew on the next load. */
    public void clearState(boolean stop) {
        clearState();
        if (stop) {
            stopWebApp();
        }
    }

    /** The key the section's state is stored under: its section id (null: not stored). */
    public String storageKey() {
        return m_sectionId;
    }

    @Override
    public void cleanup() {
        onCleanup();
        super.cleanup();
    }

    /** The section is released: drops what it holds. */
    public void onCleanup() {
    }

    /** The section's own page (file name on the web-app host), or null. */
    public String htmlPage() {
        return null;
    }

    @Override
    public String getHtmlPage() {
        return htmlPage();
    }

    /** Handles the page's own messages; null: the default handling. */
    public WebAppHandler webAppHandler() {
        return null;
    }

    @Override
    public WebDrivenMessageHandler messageHandler() {
        return webAppHandler();
    }
}
