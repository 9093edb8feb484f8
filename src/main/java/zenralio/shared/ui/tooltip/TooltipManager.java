package zenralio.shared.ui.tooltip;

import android.content.Context;

/**
 * Makes the one-time tooltips: a tooltip already seen is not made again (null). Showing one marks
 * it as seen.
 */
public class TooltipManager {

    public static final TooltipManager INSTANCE = new TooltipManager();

    public static TooltipManager getInstance() {
        return INSTANCE;
    }

    public static TooltipManager instance() {
        return INSTANCE;
    }

    /** The tooltip's text (string resource "tooltip_" + the type in lower case), or null. */
    public static CharSequence text(Context context, TooltipType type) {
        int id = context.getResources().getIdentifier("tooltip_" + type.name().toLowerCase(), "string", context.getPackageName());
        return id != 0 ? context.getText(id) : null;
    }

    public Tooltip createTooltip(Context context, TooltipType type, int gravity) {
        if (context == null || type.wasShown()) {
            return null;
        }
        CharSequence body = text(context, type);
        if (body == null) {
            return null;
        }
        TooltipType.saveAsShown(type);
        return new TooltipPopup(context, null, body, gravity);
    }

    public Tooltip create(Context context, TooltipType type, int gravity) {
        return createTooltip(context, type, gravity);
    }
}
