/*
 * Builds and opens FAQ pages in the web-app activity. buildFaqIntent takes its base URL from
 * getFaqUrl and passes the tag as the relative URL. It packs the title, display rules and
 * transparency flag into extras, and openFaq starts that intent. The openers that take no context
 * use the current activity from ServiceLocator. The bind helpers all go through setClickIfAllowed,
 * which sets the click only when faqVisibilityFilter passes and otherwise hides the view.
 */
package zenralio.shared.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.persistent.PortalSettings;
import zenralio.shared.web.WebAppParams;

import strings.StringUtils;

import control.AppConfig;
import control.FeatureFlags;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import pb.LinkTypes;

import app.resources.AndroidResources;

import app.android.ServiceLocator;

import utils.Logger;

public abstract class FaqLinkUtils {

    /**
     * Ignores its argument and passes only when AppConfig is not restricted; setClickIfAllowed
     * always tests it with null.
     */
    public static final Predicate faqVisibilityFilter = any -> isNotRestricted(any);

    public static String fxConversionFaqTag() {
        return FeatureFlags.isGlobalTrader() ? "globaltrader_fxconv" : "fxconv_impact";
    }

    /**
     * Prefers the stored misc URL for the FAQ_TAG link type. If that is empty, it uses the default
     * portal FAQ path with its host replaced by the configured portal host.
     */
    public static String getFaqUrl() {
        String url = PersistentSettings.INSTANCE.miscUrl(LinkTypes.FAQ_TAG.name());
        if (StringUtils.isEmpty(url))
            url = LinksUtils.replaceHost(PortalSettings.portalHost(), "https://www.portal.example/portal.proxy/v1/portal/faq/tag/");
        return url;
    }

    public static void openFaqOnClick(String tag, Integer titleId, boolean animated, View view) {
        // A null titleId gives a null title; the title resource is resolved at click time.
        openFaqInActivity(tag, titleId != null ? AndroidResources.getString(titleId) : null, animated);
    }

    /** Makes the view (when there is one) open the FAQ page of the tag, titled titleId, on a tap. */
    public static void attach(android.view.View view, String tag, @StringRes int titleId) {
        if (view != null) {
            view.setOnClickListener(v -> openFaqWithTagId(tag, titleId));
        }
    }

    public static boolean isNotRestricted(Object any) {
        return !AppConfig.isRestricted();
    }

    public static void openFaq(Context context, @Nullable String tag, String title, boolean animated) {
        context.startActivity(buildFaqIntent(context, tag, title, null, animated));
    }

    /**
     * A titleId of 0 means no title.
     */
    public static void openFaqWithTagId(@Nullable String tag, @StringRes int titleId) {
        openFaqPage(tag, titleId != 0 ? AndroidResources.getString(titleId) : null);
    }

    public static void openFaqPage(@Nullable String tag, @Nullable String title) {
        openFaqInActivity(tag, title, false);
    }

    /**
     * With no current activity, nothing opens and an error is logged.
     */
    public static void openFaqInActivity(@Nullable String tag, String title, boolean animated) {
        Activity activity = ServiceLocator.currentActivity();
        if (activity != null) {
            openFaq(activity, tag, title, animated);
        } else {
            Logger.logError("LinksUtils.openFAQ Failed to open FAQ page '" + tag + "' due absent activity");
        }
    }

    /**
     * Unlike buildFaqIntent, this uses the URL as given, with no tag path and no transparency
     * extra, and adds urlAppend as query parameters.
     */
    public static Intent createWebAppFaqIntent(Context context, String url, String title, List extension, Map urlAppend) {
        Intent intent = new Intent(context, ServiceLocator.activityClasses().webAppActivity());
        WebAppParams params = new WebAppParams()
                .setBaseUrl(url)
                .setTitle(title)
                .setDisplayRules(extension)
                .setUriQuery(urlAppend);

        intent.putExtra("zenralio.activity.webapp.url.data", params);
        return intent;
    }

    public static Intent createFaqIntent(Context context, @Nullable String tag, String title, List extension) {
        return buildFaqIntent(context, tag, title, extension, false);
    }

    /**
     * Returns null after logging when getFaqUrl yields an empty URL. The params go under the same
     * key that WebHtmlUtil.getWebAppUrlData reads.
     */
    public static Intent buildFaqIntent(Context context, @Nullable String tag, String title, List extension, boolean animated) {
        String url = getFaqUrl();

        if (StringUtils.isNotEmpty(url)) {
            Intent intent = new Intent(context, ServiceLocator.activityClasses().webAppActivity());

            WebAppParams params = new WebAppParams()
                    .setBaseUrl(url)
                    .setRelUrl(tag)
                    .setTitle(title)
                    .setDisplayRules(extension);

            intent.putExtra("zenralio.activity.webapp.url.data", params);
            intent.putExtra("zenralio.activity.transparent", animated);
            return intent;
        } else {
            Logger.logError(String.format("'%s' misc url is missing using! Couldn't open FAQ page for '%s' tag.", "faq_tag", tag));
        }
        return null;
    }

    /**
     * The filter is tested once, with null, at bind time. A pass sets the listener; a fail hides
     * the view and sets none. A null view is ignored.
     */
    public static void setClickIfAllowed(View view, Predicate filter, View.OnClickListener click) {
        if (view != null) {
            boolean accepted = filter.test(null);
            if (accepted) {
                view.setOnClickListener(click);
            } else {
                BaseUIUtil.setVisibleOrGone(view, false);
            }
        }
    }

    public static void bindFaqLink(View view, String tag) {
        bindFaqLinkWithTag(view, tag, null);
    }

    public static void bindFaqLinkWithTag(View view, String tag, @StringRes Integer titleId) {
        bindFaqClick(view, tag, titleId, false);
    }

    /**
     * bindFaqLink and bindFaqLinkWithTag end here with animated set to false.
     */
    public static void bindFaqClick(View view, String tag, @StringRes Integer titleId, boolean animated) {
        setClickIfAllowed(view, faqVisibilityFilter, clicked -> openFaqOnClick(tag, titleId, animated, clicked));
    }
}
