package zenralio.activity.exercise;

import melneno.WebDrivenEvent;

import strings.StringUtils;

import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

/**
 * Subscription of the option exercise web app: the page is the one the web app params name (base
 * URL plus relative URL).
 */
public class OptionExerciseSubscription extends WebDrivenSubscription {
    public final WebAppParams webAppParams;

    public OptionExerciseSubscription(BaseSubscription.SubscriptionKey key, WebAppParams webAppParams) {
        super(key);
        this.webAppParams = webAppParams;
    }

    /** Loads the page of the params; params without a URL show an error. */
    @Override
    public void initWebApp() {
        String base = webAppParams != null ? StringUtils.nullToEmpty(webAppParams.getBaseUrl()) : "";
        String rel = webAppParams != null ? StringUtils.nullToEmpty(webAppParams.getRelUrl()) : "";
        String url = base + rel;
        handleWebAppMessage(StringUtils.isEmpty(url) ? WebDrivenEvent.error(404, "No option exercise page") : WebDrivenEvent.load(url));
    }
}
