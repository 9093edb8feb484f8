/*
 * Shows one bulletin at a time in a WebView, with previous and next buttons and an "n of m"
 * counter, all driven by a shared BulletinsMessageHandler. onCreateViewGuarded wires the views and
 * picks the bulletin to open, from saved state first and then from the arguments. onResumeGuarded
 * registers this fragment as the handler's viewer and renders a first bulletin through
 * updateFromBulletinHandler, the BulletinViewer callback. Each update renders the HTML, refreshes
 * the buttons and counter, schedules a delayed mark-as-read and writes the current bulletin id
 * back into the arguments. onPauseGuarded unregisters the viewer and cancels any pending
 * mark-as-read.
 */
package zenralio.activity.bulletin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import zenralio.activity.base.BaseFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.AppContext;
import zenralio.shared.bulletin.BulletinsMessageHandler;
import zenralio.shared.ui.Dismissable;
import zenralio.shared.util.WebHtmlUtil;

import app.android.ServiceLocator;

import app.resources.AndroidResources;

import bulletin.Bulletin;

import bulletinview.BulletinViewer;

public class BulletinDetailsFragment extends BaseFragment implements BulletinViewer {
    // handle 'mark as read' for the bulletin being currently viewed
    // if the user stays at the same bulletin for set period of time
    private static final int READ_MSG = 1;
    /**
     * Sentinel meaning no particular bulletin was requested, used for m_bulletinToShow and as the
     * default for the saved key; with it, onResumeGuarded asks the handler for the first bulletin.
     */
    private static final int NO_BULLETIN = -1;
    /**
     * Runs on the main looper, so markAsRead is called on the UI thread; msg.obj carries the
     * Bulletin captured when the message was posted, not whichever bulletin is current when it
     * fires.
     */
    private final Handler m_readHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            final Bulletin bulletin = (Bulletin) msg.obj;
            m_bulletinsHandler.markAsRead(bulletin);
        }
    };
    private BulletinsMessageHandler m_bulletinsHandler;
    private WebView m_webView;
    private TextView m_bulletinCountIndex;
    private Button m_nextButton;
    private Button m_prevButton;
    private String m_bulletinStyle;
    private View m_noBulletinText;
    private View m_warningImage;
    /**
     * True between onResumeGuarded and onPauseGuarded, or as set through onScreen; mark-as-read is
     * only scheduled while it is true.
     */
    private boolean m_onScreen;
    /**
     * Passed to getBulletinAt on resume; saveLastSelectedBulletin overwrites it with the current
     * bulletin's id after every update.
     */
    private int m_bulletinToShow = NO_BULLETIN;
    /**
     * Set by the hosting dialog; when present, the next button stays visible on the last bulletin
     * and closes the host instead of navigating.
     */
    private Dismissable m_listener;

    @Override
    public BaseSubscription createSubscription(final BaseSubscription.SubscriptionKey key, final Object... params) {
        return BaseSubscription.NONE;
    }

    public void dismissListener(final Dismissable listener) {
        m_listener = listener;
    }

    @Override
    public void onCreateGuarded(final Bundle bundle) {
    }

    @Override
    public View onCreateViewGuarded(final LayoutInflater inflater, final ViewGroup group, final Bundle bundle) {
        // The boolean says whether the WebView layout could be inflated; when it is false only the
        // fallback root is returned and no view fields are set, so m_webView stays null and
        // updateFromBulletinHandler returns early.
        final Pair<Boolean, View> result = WebHtmlUtil.inflateWebViewOrFallback(inflater, R.layout.bulletin_details, group, false);
        final View root = result.second;

        // Fetched before the branch so resume, pause and save can use the handler even on the
        // fallback layout.
        m_bulletinsHandler = ServiceLocator.instance().currentHost().bulletinsHolder().bulletinsHandler();

        if (result.first) {
            m_bulletinStyle = WebHtmlUtil.buildThemeStyle(getContext());
            m_prevButton = root.findViewById(R.id.prev_button);
            m_nextButton = root.findViewById(R.id.next_button);
            m_webView = root.findViewById(R.id.bulletin_web_view);

            // On the last bulletin the button reads DONE and dismisses the host through
            // m_listener; with no listener a tap there does nothing.
            final Button.OnClickListener nextListener = v -> {
                if (m_bulletinsHandler.hasNext()) {
                    m_bulletinsHandler.navigate(BulletinsMessageHandler.Action.NEXT);
                } else {
                    if (m_listener != null) {
                        m_listener.dismiss();
                    }
                }
            };
            final Button.OnClickListener prevListener = v -> m_bulletinsHandler.navigate(BulletinsMessageHandler.Action.PREVIOUS);

            m_nextButton.setOnClickListener(nextListener);
            m_prevButton.setOnClickListener(prevListener);
            m_bulletinCountIndex = root.findViewById(R.id.bulletin_count_index);
            m_noBulletinText = root.findViewById(R.id.no_bulletin_text);
            m_warningImage = root.findViewById(R.id.warning_image);
            configureWebView();
            // A saved id wins over the arguments; writing NO_BULLETIN back into the restored
            // bundle means a later read of the same bundle no longer returns that id.
            if (bundle != null) {
                m_bulletinToShow = bundle.getInt("zenralio.act.order.orderId", NO_BULLETIN);
                bundle.putInt("zenralio.act.order.orderId", NO_BULLETIN);
            }
            // Arguments are consulted only when no saved id was found and the handler holds
            // bulletins; otherwise NO_BULLETIN makes resume open the first bulletin.
            if (m_bulletinToShow == NO_BULLETIN && m_bulletinsHandler.hasBulletins()) {
                final Bundle args = this.getArguments();
                m_bulletinToShow = (args != null) ? args.getInt("zenralio.act.order.orderId", NO_BULLETIN) : NO_BULLETIN;
            }
        }
        return root;
    }

    private void configureWebView() {
        final WebSettings webSettings = m_webView.getSettings();
        // LOAD_CACHE_ELSE_NETWORK uses cached resources even when expired and only goes to the
        // network on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setJavaScriptEnabled(true);
        // Link taps go to an external handler instead of navigating inside this WebView.
        m_webView.setWebViewClient(new BulletinLinkClient());
    }

    /*
     * Get string to inject into the style part of the bulletin's html
     * Do not inject style if the <style> tag already present in the html
     */
    public String getCustomStyle(final String html) {
        // Any inline styling marker, such as a style tag or a style= or color= attribute, counts
        // as the bulletin styling itself. For example, html containing <p style=...> gets an empty
        // string, while plain <p>text</p> gets m_bulletinStyle.
        final boolean styleExists = html.indexOf("<style") >= 0
            || html.indexOf("<TABLE style") >= 0
            || html.indexOf(" color=") >= 0
            || html.indexOf(" style=") >= 0;

        return styleExists ? "" : m_bulletinStyle;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        m_onScreen = true;
        // Registering as viewer lets the handler call updateFromBulletinHandler; the explicit
        // update below renders the chosen bulletin right away.
        m_bulletinsHandler.setViewer(this);
        if (m_bulletinToShow == NO_BULLETIN) {
            updateFromBulletinHandler(m_bulletinsHandler.getFirstBulletin(true));
        } else {
            updateFromBulletinHandler(m_bulletinsHandler.getBulletinAt(m_bulletinToShow));
        }
    }

    @Override
    public void onPauseGuarded() {
        super.onPauseGuarded();
        // Cancelling here means a bulletin shown for less than the delay before the fragment
        // pauses is not marked as read.
        m_readHandler.removeMessages(READ_MSG);
        m_bulletinsHandler.setViewer(null);
        m_onScreen = false;
    }

    @Override
    public void onSaveInstanceGuarded(final Bundle outState) {
        // Only the current bulletin's id is saved; with none, the key is left out and restore
        // falls back to the arguments or the first bulletin.
        final Bulletin curBulletin = m_bulletinsHandler.getCurrentBulletin();
        if (curBulletin != null) {
            outState.putInt("zenralio.act.order.orderId", curBulletin.getId());
        }
    }

    @Override
    public void updateFromBulletinHandler(final Bulletin currentBulletin) {
        // This also covers the fallback layout, where m_webView is never set.
        if (m_webView == null) {
            // views are not created yet
            return;
        }

        markAsReadIfNeeded(currentBulletin);

        if (currentBulletin != null) {
            // The style test runs on the raw HTML and the style is injected into its head; the
            // result gets RTL direction applied and is loaded with no base URL. A null bulletin
            // leaves the previous page in the WebView while the counter and buttons still refresh.
            final String html = WebHtmlUtil.injectHeadContent(
                currentBulletin.getHtml(),
                getCustomStyle(currentBulletin.getHtml()));
            m_webView.loadDataWithBaseURL(null, WebHtmlUtil.applyRtlDirection(html), "text/html", "UTF-8", null);
        }

        final int count = m_bulletinsHandler.getCount();
        // Example: with count 3 and current index 2, BULLETIN_TITLE is formatted with 3 and 3; a
        // count of 0 hides the WebView and warning image and shows the empty-state text instead.
        if (count > 0) {
            m_bulletinCountIndex.setText(
                String.format(
                    AndroidResources.getString(R.string.BULLETIN_TITLE),
                    m_bulletinsHandler.getCurrentIndex() + 1,
                    count));
            m_noBulletinText.setVisibility(View.GONE);
            m_warningImage.setVisibility(View.VISIBLE);
            m_webView.setVisibility(View.VISIBLE);
        } else {
            m_noBulletinText.setVisibility(View.VISIBLE);
            m_warningImage.setVisibility(View.GONE);
            m_webView.setVisibility(View.GONE);
        }

        // With no next bulletin and no listener, the button is INVISIBLE while bulletins exist,
        // keeping its space in the layout, and GONE when the list is empty. The label switches to
        // DONE on the last bulletin, and the previous button follows the same rule using
        // hasPrevious.
        m_nextButton.setVisibility((m_bulletinsHandler.hasNext() || m_listener != null) ? View.VISIBLE : ((count > 0) ? View.INVISIBLE : View.GONE));
        m_nextButton.setText(AndroidResources.getString(m_bulletinsHandler.hasNext() ? R.string.NEXT : R.string.DONE));
        m_prevButton.setVisibility(m_bulletinsHandler.hasPrevious() ? View.VISIBLE : ((count > 0) ? View.INVISIBLE : View.GONE));

        // Runs last so the arguments hold the bulletin just shown.
        saveLastSelectedBulletin();
    }

    private void markAsReadIfNeeded(final Bulletin currentBulletin) {
        // Nothing is scheduled while off screen. Each call cancels any earlier pending message
        // before posting its own.
        if (currentBulletin != null && m_onScreen) {
            m_readHandler.removeMessages(READ_MSG);
            final Message message = m_readHandler.obtainMessage(READ_MSG, currentBulletin);
            // A bulletin is marked read after 500 ms on it; moving to another bulletin sooner
            // replaces this message.
            m_readHandler.sendMessageDelayed(message, 500);
        }
    }

    private void saveLastSelectedBulletin() {
        // An empty handler resets the stored id to NO_BULLETIN; a null current bulletin among
        // existing ones keeps the previous value.
        if (m_bulletinsHandler.hasBulletins()) {
            final Bulletin curBulletin = m_bulletinsHandler.getCurrentBulletin();
            if (curBulletin != null) {
                m_bulletinToShow = curBulletin.getId();
            }
        } else {
            m_bulletinToShow = NO_BULLETIN;
        }
        final Bundle args = this.getArguments();
        // Writing into the arguments lets a recreated view find this bulletin through the argument
        // lookup in onCreateViewGuarded.
        if (args != null) {
            args.putInt("zenralio.act.order.orderId", m_bulletinToShow);
        }
    }

    @Override
    public void onScreen(final boolean onScreen) {
        m_onScreen = onScreen;
        // The null check covers calls made before onCreateViewGuarded has fetched the handler;
        // going off screen does not cancel a message that is already pending.
        if (m_onScreen && m_bulletinsHandler != null) {
            markAsReadIfNeeded(m_bulletinsHandler.getCurrentBulletin());
        }
    }

    // Opens every link tapped in the bulletin WebView outside of it.
    public static class BulletinLinkClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            final String url = request.getUrl().toString();
            AppContext.getInstance().openExternalUrl(url);
            // Returning true stops the WebView from loading the URL itself.
            return true;
        }
    }
}
