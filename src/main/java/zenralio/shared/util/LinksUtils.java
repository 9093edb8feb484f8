package zenralio.shared.util;

import java.util.List;

import android.net.Uri;

import links.LinksDescriptor;

/**
 * Helpers for server-provided links: where web apps live, host replacement, link lookup.
 */
public final class LinksUtils {
    private LinksUtils() {
    }

    /**
     * Base address of the hosted web apps: the setting (system property) tws.webapp.baseurl where it
     * is set (the start and the tests point it at the stand-in), else the portal.
     */
    public static String webAppBaseUrl() {
        final String url = System.getProperty(ssoserver.RestWebAppSsoParamsMgr.BASE_URL_PROPERTY, "");
        return url.isEmpty() ? "https://www.portal.example/" : url.endsWith("/") ? url : url + "/";
    }

    /**
     * The url with its host replaced by host (which may carry a port, "127.0.0.1:8080"). An empty
     * host leaves the url as it is.
     */
    public static String replaceHost(String host, String url) {
        if (host == null || host.isEmpty() || url == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String authority = uri.getEncodedAuthority();
        if (authority == null) {
            return url;
        }
        int at = url.indexOf(authority);
        return at < 0 ? url : url.substring(0, at) + host + url.substring(at + authority.length());
    }

    /** True when one of the links has the id. */
    public static boolean containsLink(List<LinksDescriptor> links, String linkId) {
        if (links == null || linkId == null) {
            return false;
        }
        for (LinksDescriptor d : links) {
            if (d != null && linkId.equals(d.linkId())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the account portal (its links page) from the activity in front. */
    public static void openLinks() {
        android.app.Activity activity = app.android.ActivityTracker.getCurrentActivity();
        if (activity != null) {
            accountdialog.ActivityLauncher.launch(activity, ssoserver.AppSection.getDefaultSection());
        }
    }
}
