package ya;

import feature.fyi.lib.model.FyiType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings of one notification (FYI) type: whether it is enabled and on, its range properties
 * (bounds by property), and the disclaimer property with its read state.
 */
public class FyiConfig {

    private final FyiType m_type;
    private final boolean m_enabled;
    private final Map<PropertyType, PropertyBounds> m_bounds = new LinkedHashMap<>();
    private boolean m_on;
    private boolean m_required;
    private String m_title;
    private PropertyType m_property;
    private boolean m_read;

    public FyiConfig(FyiType type, boolean enabled) {
        m_type = type;
        m_enabled = enabled;
    }

    public FyiType getType() {
        return m_type;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    /** The code of the notification type the setting is for. */
    public String getKey() {
        return m_type != null ? m_type.getCode() : null;
    }

    /** Whether the notifications of the type are on. */
    public Boolean getValue() {
        return m_on;
    }

    public boolean isOn() {
        return m_on;
    }

    public void setOn(boolean on) {
        m_on = on;
    }

    public boolean isRequired() {
        return m_required;
    }

    public void setRequired(boolean required) {
        m_required = required;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    /** Bounds by property; the map is live. */
    public Map getBounds() {
        return m_bounds;
    }

    public Map<PropertyType, PropertyBounds> getPropertyBounds() {
        return m_bounds;
    }

    /** The disclaimer property of the type (null without one). */
    public PropertyType getProperty() {
        return m_property;
    }

    public void setProperty(PropertyType property) {
        m_property = property;
    }

    /** The user has read the disclaimer. */
    public boolean isRead() {
        return m_read;
    }

    public void setRead(boolean read) {
        m_read = read;
    }
}
