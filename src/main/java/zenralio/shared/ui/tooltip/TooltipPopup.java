package zenralio.shared.ui.tooltip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import zenralio.app.R;
import zenralio.shared.ui.TooltipData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The tooltip bubble: title, body, footer and one action button. Built from a TooltipData step of
 * a tour (the button goes to the next step) or from plain texts.
 */
public class TooltipPopup extends Tooltip {
    private final CharSequence m_title;
    private final CharSequence m_body;
    private final CharSequence m_footer;
    private final Function0<Unit> m_onNext;
    private final boolean m_showBorder;
    private boolean m_actionVisible;

    public TooltipPopup(Context context, TooltipData data) {
        this(context, data.getTitle(), data.getDescription(), data.getFooter(), data.getGravity(), data.getOnNext(), false);
        final Function0<Unit> onDismiss = data.getOnDismiss();
        if (onDismiss != null) {
            setDismissAction(onDismiss::invoke);
        }
    }

    public TooltipPopup(Context context, CharSequence title, CharSequence body, int gravity) {
        this(context, title, body, null, gravity, null, false);
    }

    protected TooltipPopup(Context context, CharSequence title, CharSequence body, CharSequence footer, int gravity,
                           Function0<Unit> onNext, boolean showBorder) {
        super(context, gravity);
        m_title = title;
        m_body = body;
        m_footer = footer;
        m_onNext = onNext;
        m_showBorder = showBorder;
    }

    /** Shows the action button of a tooltip that has no next step; the caller sets its text and click. */
    public void setActionVisible(boolean actionVisible) {
        m_actionVisible = actionVisible;
    }

    public CharSequence getTitle() {
        return m_title;
    }

    public CharSequence getBody() {
        return m_body;
    }

    @Override
    protected View createContentView(Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.shell_tooltip, null, false);
        setText(view.findViewById(R.id.tooltip_title), m_title);
        setText(view.findViewById(R.id.tooltip_body), m_body);
        setText(view.findViewById(R.id.tooltip_footer), m_footer);
        if (m_showBorder) {
            view.setBackgroundResource(R.drawable.shell_tooltip_border_background);
        }
        final Button action = view.findViewById(R.id.btnTooltipAction);
        if (m_onNext != null) {
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(v -> m_onNext.invoke());
        } else {
            // Without a next step the bubble closes on a tap; the button shows only when the
            // caller gives it an action.
            action.setVisibility(m_actionVisible ? View.VISIBLE : View.GONE);
            action.setOnClickListener(v -> dismiss());
            view.setOnClickListener(v -> dismiss());
        }
        return view;
    }

    private static void setText(View view, CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
