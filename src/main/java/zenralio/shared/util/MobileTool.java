package zenralio.shared.util;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONArray;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import html.HtmlUtils;

import app.resources.ids.StringIds;

import utils.BaseSettingsHelper;
import utils.Logger;

import zenralio.shared.persistent.PortalSettings;

/**
 * The tools that app-scheme links (zenralio://name) and web apps can open inside the app. A tool
 * with a web page opens it; the others go to the screen that handles the app link.
 */
public enum MobileTool {
    DISCLOSURES("disclosures", "portal.proxy/v1/portal/disclosures", null),
    FEEDBACK("feedback", null, "feedback"),
    RELOGIN_LIVE("relogin_live", null, null);

    private final String m_uriName;
    private final String m_path;
    private final String m_featureFlagId;

    MobileTool(String uriName, String path, String featureFlagId) {
        m_uriName = uriName;
        m_path = path;
        m_featureFlagId = featureFlagId;
    }

    public String uriName() {
        return m_uriName;
    }

    /** The web page of the tool on the portal host, or null when the tool has none. */
    public String url() {
        if (m_path == null) {
            return null;
        }
        return LinksUtils.replaceHost(PortalSettings.portalHost(), LinksUtils.webAppBaseUrl() + m_path);
    }

    /** Name of the flag that tells web apps whether the app supports the tool, or null. */
    public String featureFlagId() {
        return m_featureFlagId;
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Opens the tool for the link uri. Returns null when it opened, else the message to show.
     */
    public String open(Activity activity, Uri uri, ToolOptions toolOptions) {
        String target = url();
        if (target == null) {
            target = uri.toString();
        }
        if (activity != null && BaseUIUtil.openUrl(activity, target)) {
            return null;
        }
        Logger.warning("MobileTool." + name() + ": nothing opens " + target);
        return activity == null ? uri.toString()
                : HtmlUtils.formatMessage(activity.getString(StringIds.UNKNOWN_TOOL_URI), uri.toString());
    }

    /** The tool an app-scheme link names (its host, case ignored), or null. */
    public static MobileTool getMobileToolByURI(Uri uri) {
        if (uri == null || !BaseSettingsHelper.isAppScheme(uri.getScheme())) {
            return null;
        }
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        String name = host.toLowerCase(Locale.US);
        for (MobileTool tool : values()) {
            if (tool.m_uriName.equals(name)) {
                return tool;
            }
        }
        return null;
    }

    /** Flag id to supported, for the tools that have a flag. */
    public static Map<String, Object> getToolsFeatureFlags() {
        Map<String, Object> flags = new LinkedHashMap<>();
        for (MobileTool tool : values()) {
            if (tool.m_featureFlagId != null) {
                flags.put(tool.m_featureFlagId, tool.isSupported());
            }
        }
        return flags;
    }

    /** The link names of the supported tools. */
    public static JSONArray getJSONArrayOfSupportedTools() {
        JSONArray array = new JSONArray();
        for (MobileTool tool : values()) {
            if (tool.isSupported()) {
                array.put(tool.m_uriName);
            }
        }
        return array;
    }

    /** How a tool is opened. */
    public static class ToolOptions {
    }

    /** Supplies the content of a tool shown in a tab. */
    public interface Provider {
    }
}
