/*
 * Makes URL spans in a TextView respond to taps through its own touch listener and routes each
 * tapped URL by its scheme. handleTouch turns the touch point into a text offset, claims DOWN and
 * UP over a link and, on UP, passes the first span's URL through onLinkClick to handleUrl.
 * handleUrl first applies the optional filter and pre-click action, which the shared consumeClick
 * flag can use to stop the click, then sends app-scheme links, settings-scheme links and all other
 * links to separate handlers. replaceUrlSpans swaps the spans for an underline-free subclass that
 * the touch code still finds.
 */
package zenralio.shared.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.MobileTool;
import zenralio.shared.util.SettingsNavigator;

import utils.BaseSettingsHelper;

public class LinkTouchHandler {
    public final TextView textView;
    public UrlFilter urlFilter;
    /**
     * Shared by setUrlFilter and setPreClickAction, so whichever of them is called last decides it
     * for both.
     */
    public boolean consumeClick;
    public boolean copyUrl;
    public Runnable preClickAction;

    public LinkTouchHandler(TextView textView) {
        this.textView = textView;
        textView.setOnTouchListener((v, event) -> this.handleTouch(v, event));
    }

    public void setCopyUrl(boolean value) {
        this.copyUrl = value;
    }

    public final void handleUrl(Context context, String url) {
        // The filter stops a click only when consumeClick is also true; an accepted URL without
        // it, or a rejected URL, carries on.
        if (urlFilter != null
                && urlFilter.accept(url)
                && consumeClick) {
            return;
        }
        // The pre-click action always runs when set, and consumeClick then decides whether the URL
        // is opened after it.
        if (preClickAction != null) {
            preClickAction.run();
            if (consumeClick) {
                return;
            }
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (BaseSettingsHelper.isAppScheme(scheme)) {
            // An app-scheme link with no matching MobileTool shows the open failure and opens
            // nothing.
            if (MobileTool.getMobileToolByURI(uri) == null) {
                UrlOpener.showOpenFailure(context, url);
                return;
            }
            openUrl(context, url);
        } else if (BaseSettingsHelper.isSettingsScheme(scheme)) {
            // Settings-scheme links open the data usage settings whatever the rest of the URL
            // says.
            SettingsNavigator.openDataUsageSettings(context);
        } else {
            openUrl(context, url);
        }
    }

    public final boolean handleTouch(View v, MotionEvent event) {
        CharSequence text = textView.getText();
        // Plain text has no spans to hit, so the event is left to the TextView.
        if (!(text instanceof Spanned)) {
            return false;
        }
        Spanned spanned = (Spanned) text;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to layout coordinates, e.g. touch x 120, total left
            // padding 20 and scrollX 0 give 100.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();
            x += textView.getScrollX();
            y += textView.getScrollY();
            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            // The layout returns the nearest character offset, so a touch past the end of a line
            // can still land on a link that ends there.
            int offset = layout.getOffsetForHorizontal(line, x);
            URLSpan[] spans = spanned.getSpans(offset, offset, URLSpan.class);
            // Both DOWN and UP over a link return true to keep the gesture, but only UP opens it;
            // other actions return false.
            if (spans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    onLinkClick(textView.getContext(), spans[0]);
                }
                return true;
            }
        }
        return false;
    }

    public void setUrlFilter(UrlFilter filter, boolean consume) {
        this.urlFilter = filter;
        this.consumeClick = consume;
    }

    public void setPreClickAction(Runnable action, boolean consume) {
        this.preClickAction = action;
        this.consumeClick = consume;
    }

    public final void openUrl(Context context, String url) {
        if (copyUrl) {
            BaseUIUtil.cachedValue = url;
        }
        UrlOpener.openUrl(context, url);
    }

    public void onLinkClick(Context context, URLSpan span) {
        // Activity is tested first because it is also a ContextWrapper; other wrappers are
        // unwrapped one level, and any other context makes the tap do nothing.
        if (context instanceof Activity) {
            handleUrl((Activity) context, span.getURL());
        } else if (context instanceof ContextWrapper) {
            handleUrl(((ContextWrapper) context).getBaseContext(), span.getURL());
        }
    }

    public void replaceUrlSpans() {
        // Works on a copy of the current text and sets it back, so it must run after the text with
        // links has been set.
        SpannableString spannable = new SpannableString(textView.getText());
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new NoUnderlineUrlSpan(span.getURL()), start, end, 0);
        }
        textView.setText(spannable);
    }

    public interface UrlFilter {
        boolean accept(String url);
    }

    public static class NoUnderlineUrlSpan extends URLSpan {
        public NoUnderlineUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
