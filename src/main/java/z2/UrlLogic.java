package z2;

import zenralio.activity.melneno.WebDrivenHost;
import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.activity.melneno.WebDrivenView;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.shared.web.WebAppParams;

/**
 * The URL logic of a web app shown as a section of another screen (m3.WebDrivenSubscription2): the
 * section's key names who opens the page, a details section needs its screen's contract, and a
 * failed SSO request is reported to the host ({@link WebDrivenHost#canHandleMessage}).
 */
public class UrlLogic extends RestWebAppUrlLogic {

    /** The page's command asking to be prepared again (fresh SSO parameters). */
    public static final String CMD_RELOAD = "reload";

    public UrlLogic(WebAppParams params, WebDrivenHost host) {
        super(params, host);
    }

    /** How the contract goes into the URL: appended as "conid" by default. */
    public UrlParamInjectMethod urlParamInjectMethod() {
        return UrlParamInjectMethod.APPEND;
    }

    @Override
    public UrlParamInjectMethod getUrlParamInjectMethod() {
        return urlParamInjectMethod();
    }

    /** Whether the page is a section of another screen: a section's page can't close itself. */
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isClosable() {
        return !isSection();
    }

    /** The contract of the URL; by default the init data's. */
    public Integer conidForUrl() {
        return super.conid();
    }

    @Override
    public Integer conid() {
        return conidForUrl();
    }

    /** The key of the screen the section is part of; it names who opens the page ("from"). */
    public String getSectionKey() {
        return null;
    }

    @Override
    public String referrer() {
        String key = getSectionKey();
        return key != null ? key : super.referrer();
    }

    /** Whether the section shows its screen's contract: no page is composed without one. */
    public boolean isDetailsSection() {
        return false;
    }

    @Override
    public boolean requiresConid() {
        return isDetailsSection() || super.requiresConid();
    }

    /** Prepares the page; the first load also starts the logic. */
    @Override
    public void load() {
        if (!isStarted()) {
            start();
            if (isAutoStart()) {
                return; // start() loaded it
            }
        }
        super.load();
    }

    /** Stops the logic: a page still being prepared is not delivered. */
    public void unload() {
        stop();
    }

    @Override
    public void onWebAppStatus(int code, String message) {
        if (code == ERROR_SSO) {
            host.canHandleMessage(code, message);
        }
    }

    /**
     * A command of the page that concerns its URL; true when handled here. "reload": the page is
     * prepared again (with fresh SSO parameters), the view shows it loading.
     */
    public boolean handleCommand(String type, WebDrivenView consumer) {
        if (!CMD_RELOAD.equals(type)) {
            return false;
        }
        WebDrivenSubscription.setLoading(true, consumer);
        reload(true);
        return true;
    }
}
