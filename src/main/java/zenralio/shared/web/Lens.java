package zenralio.shared.web;

import app.resources.AndroidResources;
import zenralio.app.R;

/**
 * The lens web apps. Each has a code name (kept in the web app params to find the lens again), the
 * path of its settings page under the lens web app, and a settings page title.
 */
public enum Lens {
    IMPACT("impact", R.string.IMPACT_LENS),
    FIN("fin", R.string.FIN_LENS);

    private final String m_codeName;
    private final int m_titleId;

    Lens(String codeName, int titleId) {
        m_codeName = codeName;
        m_titleId = titleId;
    }

    public String codeName() {
        return m_codeName;
    }

    public String settingsRelativeURL() {
        return "settings";
    }

    public String settingsTitle() {
        return AndroidResources.getString(m_titleId);
    }

    /** The lens with this code name, or null for an unknown or null name. */
    public static Lens byCodeName(String codeName) {
        for (Lens lens : values()) {
            if (lens.m_codeName.equals(codeName)) {
                return lens;
            }
        }
        return null;
    }
}
