/*
 * Builds the tooltip bubble for a TooltipType through one shared instance. The result is null when
 * the context, the type or the body text is missing. Otherwise it is a TooltipPopup whose dismiss
 * also records a show-once type as seen, through TooltipType.saveAsShown.
 */
package zenralio.shared.ui.tooltip;

import android.content.Context;

/**
 * Builds the tooltip of a TooltipType. Returns null for a type without text.
 */
public class TooltipFactory {
    private static final TooltipFactory INSTANCE = new TooltipFactory();

    public static TooltipFactory instance() {
        return INSTANCE;
    }

    public static TooltipFactory getInstance() {
        return INSTANCE;
    }

    public Tooltip createTooltip(Context context, TooltipType type, int gravity) {
        // DUMMY, and any type whose body id is 0, gives no tooltip.
        if (context == null || type == null || type.bodyId() == 0) {
            return null;
        }
        final CharSequence title = type.titleId() != 0 ? context.getText(type.titleId()) : null;
        final TooltipPopup tooltip = new TooltipPopup(context, title, context.getText(type.bodyId()), gravity) {
            @Override
            public void dismiss() {
                // This is read before super.dismiss, which sets the state to DISMISSED, so a
                // second dismiss saves nothing again.
                final boolean wasOpen = getState() != State.DISMISSED;
                super.dismiss();
                // An introduction counts as seen once it has been closed.
                if (wasOpen && type.showOnce()) {
                    TooltipType.saveAsShown(type);
                }
            }
        };
        // Only types flagged with an action show the button; the caller sets its text and click.
        tooltip.setActionVisible(type.hasAction());
        return tooltip;
    }

    public Tooltip create(Context context, TooltipType type, int gravity) {
        return createTooltip(context, type, gravity);
    }
}
