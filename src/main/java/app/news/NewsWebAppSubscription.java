/*
 * Runs a news web app and handles the messages its page sends. "native_header" messages are posted
 * and then routed to one of two header listeners, chosen by the news header flag at the moment of
 * dispatch. A successful "save" discards the pending key. Any other message type goes to the
 * superclass. Three pieces of state are shared: pendingKey, which drives the back-press message
 * and the nav icon; pages, the keys added by the full listener; and title, the header text.
 * discardPendingKey and clearPages each release their keys and then refresh. cleanup runs both
 * before super.cleanup.
 */
package app.news;

import android.util.Pair;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.melneno.BackPressMessage;
import zenralio.activity.melneno.WebDrivenHost;
import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.activity.melneno.WebDrivenView;
import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic;
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.activity.melneno.restapiwebapp.news2.BaseNewsFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.login.LanguageUtil;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.web.WebAppParams;

import control.FeatureFlags;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringUtils;

import utils.CommonUtils;

import webapp.ClickIgnoreWhilePendingListener;

import melneno.RestWebAppName;

/**
 * Base class for news web app subscriptions.
 *
 * <p>Tracks the pending key, the added pages and the title reported by the page header.
 * Header messages go to {@link #fullListener} when the news header flag is on and to
 * {@link #basicListener} otherwise.
 */
public abstract class NewsWebAppSubscription extends RestWebAppSubscription {

    public String title;

    /**
     * The copy-on-write set lets releaseKeys iterate a snapshot while keys are added. Adding the
     * same key twice keeps one entry.
     */
    public Set<String> pages = new CopyOnWriteArraySet<>();

    /**
     * A null or empty value means no key is pending; hasPendingKey and getBackPressMessage both
     * test with isNotEmpty.
     */
    public String pendingKey;

    /**
     * Header listener used when the news header flag is off.
     */
    public ClickIgnoreWhilePendingListener basicListener =
            new ClickIgnoreWhilePendingListener() {
                @Override
                public void onClose() {
                    // Closing in basic mode drops the pending key and resets the nav icon to BACK.
                    discardPendingKey();
                }

                @Override
                public void onAdd(final String key, final String desc, final String actionCode) {
                    // In basic mode an added key becomes the pending key rather than a page, so
                    // the next back press sends createKeyMessage for it.
                    pendingKey = key;
                    setNavDrawable(TwsToolbar.NavDefaultDrawable.BACK);
                    refresh();
                }
            };

    /**
     * Header listener used when the news header flag is on.
     */
    public ClickIgnoreWhilePendingListener fullListener =
            new ClickIgnoreWhilePendingListener() {

                @Override
                public void onClose() {
                    clearPages();
                }

                @Override
                public void onReset() {
                    discardPendingKey();
                }

                @Override
                public void onDismiss() {
                    clearPages();
                }

                @Override
                public void onAdd(final String key, final String desc, final String actionCode) {
                    // Full mode records the key as a page, so a later onClear, onClose, onDismiss
                    // or cleanup releases it.
                    addPage(desc, key, actionCode);
                    pages.add(key);
                    refresh();
                }

                @Override
                public void onClear() {
                    releaseKeys(pages);
                    pages.clear();
                    refresh();
                }

                @Override
                public void onTitle(final String newTitle) {
                    // Notifies only on a change. Example: receiving the same title twice schedules
                    // one fragment title refresh, not two.
                    if (!StringUtils.equals(newTitle, title)) {
                        title = newTitle;
                        notifyTitleChanged();
                    }
                }

                @Override
                public void onCancel() {
                    discardPendingKey();
                }

                /** Apply the navigation-drawer icon encoded in the action code string. */
                @Override
                public void onOpen(final String key, final String desc, final String actionCode) {
                    pendingKey = key;
                    // Maps the action code to an icon; an unknown code yields null and falls back
                    // to BACK.
                    final WebDrivenSubscription.LeftIconType leftIconType =
                            WebDrivenSubscription.LeftIconType.getByCodeName(actionCode);
                    setNavDrawable(leftIconType != null
                            ? leftIconType.navDrawable()
                            : TwsToolbar.NavDefaultDrawable.BACK);
                    refresh();
                }
            };

    public NewsWebAppSubscription(final BaseSubscription.SubscriptionKey subKey, final WebAppParams initData) {
        super(subKey, initData);
    }

    @Override
    public WebAppParams getInitData() {
        // Throws NullPointerException if the superclass has no init data, so callers never need to
        // null-check the result.
        return Objects.requireNonNull(super.getInitData());
    }

    @Override
    public void onBack(final BaseActivity sourceActivity) {
        final BaseActivityCallbacks fragment = getCallbacks();
        // If the callbacks are not a BaseNewsFragment, the back press does nothing. At the
        // navigation root the fragment finishes the web app instead of navigating back.
        if (fragment instanceof BaseNewsFragment) {
            if (!((BaseNewsFragment)fragment).isNavigationRoot()) {
                super.onBack(sourceActivity);
            } else {
                ((BaseNewsFragment)fragment).onFinishWebApp();
            }
        }
    }

    @Override
    public String handleFeature(final String featureName) {
        // The feedback feature is handled natively and returns null even when no news fragment is
        // attached.
        if (StringUtils.equals(featureName, "COD_OPEN_FEEDBACK")) {
            final BaseActivityCallbacks fragment = getCallbacks();
            if (fragment instanceof BaseNewsFragment) {
                ((BaseNewsFragment)fragment).invokeNativeFeedback();
            }
            return null;
        } else {
            return super.handleFeature(featureName);
        }
    }

    /**
     * Whether a pending key is set.
     * @return true in case of pending
     */
    public boolean hasPendingKey() {
        return StringUtils.isNotEmpty(pendingKey);
    }

    /**
     * @return message built for the pending key if one is set
     */
    @Override
    public BackPressMessage getBackPressMessage() {
        if (StringUtils.isNotEmpty(pendingKey)) {
            final JSONObject jsonObject = createKeyMessage(pendingKey);
            return new BackPressMessage(jsonObject.toString());
        } else {
            return super.getBackPressMessage();
        }
    }

    public boolean hasPages() {
        return !pages.isEmpty();
    }

    public boolean startsWithRootUrl(final String url) {
        // Returns false while urlLogic is null. A null url throws NullPointerException.
        return urlLogic != null && url.startsWith(urlLogic.rootUrl());
    }

    public final void dispatchNativeHeader(final JSONObject data) {
        // The flag is read on each dispatch, so changing it switches listeners for the next header
        // message.
        if (FeatureFlags.isNewsHeaderEnabled()) {
            fullListener.handle(data);
        } else {
            basicListener.handle(data);
        }
    }

    @Override
    public String handleMessage(final JSONObject message, final String type) throws JSONException {
        // tryHandleUrl runs first, so a type it accepts never reaches the header or save handling.
        // Header handling is posted and runs after this method returns null.
        if (tryHandleUrl(type)) {
            return null;
        } else if (StringUtils.equals("native_header", type)) {
            post(() -> dispatchNativeHeader(message));
            return null;
        } else if (StringUtils.equals("save", type)) {
            final JSONObject data = message.optJSONObject("data");
            if (data != null) {
                // A missing "data" object, or a success value that is absent or false, leaves the
                // pending key in place.
                if (CommonUtils.booleanValue(data.optBoolean("success"), false)) {
                    discardPendingKey();
                }
            }
            return null;
        } else {
            return super.handleMessage(message, type);
        }
    }

    public final void refreshFragmentTitle() {
        final BaseActivityCallbacks callbacks = getCallbacks();
        if (callbacks instanceof BaseNewsFragment) {
            ((BaseNewsFragment)callbacks).updateTitle();
        }
    }

    public final void clearPages() {
        // Keys are released before the set is emptied, otherwise releaseKeys would receive
        // nothing.
        releaseKeys(pages);
        pages.clear();
        refresh();
    }

    @Override
    public void cleanup() {
        // The pending key and pages are released on cleanup, whichever listener recorded them.
        discardPendingKey();
        // Both discards refresh before super.cleanup runs.
        clearPages();
        super.cleanup();
    }

    public final void discardPendingKey() {
        // Shared by close, reset, cancel, successful save, handleClose and cleanup. Each call also
        // resets the nav icon to BACK and refreshes.
        releaseKey(pendingKey);
        pendingKey = null;
        setNavDrawable(TwsToolbar.NavDefaultDrawable.BACK);
        refresh();
    }

    public String getTitle() {
        return title;
    }

    public void notifyTitleChanged() {
        // Posted, so the fragment title updates after the current callback finishes.
        post(this::refreshFragmentTitle);
    }

    @Override
    public String handleClose(final JSONObject message) throws JSONException {
        discardPendingKey();
        return super.handleClose(message);
    }

    @Override
    public WebDrivenSubscription.Options createOptions() {
        return new WebDrivenSubscription.DefaultOptions();
    }

    @Override
    public void onViewAttached(final WebDrivenView webView, final String url) {
        // If the view is restored from saved state while a key is pending, super.onViewAttached is
        // skipped and reload is turned off.
        if (hasPendingKey()
                && webView instanceof BaseActivityCallbacks
                && ((BaseActivityCallbacks)webView).savedInstanceState() != null) {
            // restored view while a key is pending
            setReload(false);
        } else {
            super.onViewAttached(webView, url);
        }
    }

    /** Subscription for the searchable news web app. */
    public static class SearchableNewsSubscription extends RestWebAppInitDataLogic {

        public SearchableNewsSubscription(final WebDrivenHost host, final WebAppParams initData) {
            // A root, non-closable, searchable variant of the web app logic.
            super(host, RestWebAppName.SEARCHABLE_NEWS, initData);
        }

        @Override
        public boolean isClosable() {
            return false;
        }

        @Override
        public boolean isRoot() {
            return true;
        }

        @Override
        public boolean isSearchable() {
            return true;
        }

        @Override
        public String getLanguages() {
            final Pair<String, String> translations = LanguageUtil.getLanguagePair();
            final String chosenLanguage = translations.second;
            final String systemLanguage = translations.first;
            // Example: system "en" and chosen "de" give "en,de"; if both are "en", the result is
            // "en".
            return StringUtils.equals(chosenLanguage, systemLanguage)
                    ? systemLanguage
                    : systemLanguage + ',' + chosenLanguage;
        }

        @Override
        public WebAppParams prepareInitData2(final WebAppParams initData) {
            final WebAppParams result = super.prepareInitData2(initData);
            final String baseUrl = result.getBaseUrl();
            if (baseUrl != null) {
                // Appends "#/" only once. Example: ".../news" becomes ".../news#/", a value
                // already ending in "#/" is unchanged, and a null base URL is left alone.
                result.setBaseUrl(baseUrl.endsWith("#/") ? baseUrl : baseUrl + "#/");
            }
            return result;
        }
    }
}
