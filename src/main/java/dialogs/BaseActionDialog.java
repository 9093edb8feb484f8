package dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zenralio.shared.util.BaseUIUtil;

/**
 * A prompt with a message, an optional body, footer, info link and explanation, and one button per
 * option. Pressing a button passes the option's text to the ActionCallback and closes the dialog;
 * the prompt then counts as closed (see BaseDialog.isPromptClosed).
 */
public class BaseActionDialog extends BaseDialog implements ClipboardUtil {

    public static final int BUTTON_OK = 0;

    public interface ActionCallback {
        void onConfirm(String text);
    }

    /** Writes the dialog's own state (e.g. a chosen option) into its saved instance state. */
    public interface StateSaver {
        void onSaveState(Bundle state);
    }

    private StateSaver m_stateSaver;

    private final String m_messageKey;
    private final boolean m_showIcon;
    private final boolean m_negativeButton;
    private final boolean m_copyOption;
    private final int m_layoutId;
    private final LinearLayout m_content;
    private final TextView m_message;
    private final TextView m_body;
    private final TextView m_footer;
    private final TextView m_infoLink;
    private final TextView m_explanation;
    private final LinearLayout m_buttons;
    private final List<String> m_names = new ArrayList<>();

    public BaseActionDialog(Activity owner, int dialogId, String messageKey, boolean showIcon, boolean negativeButton) {
        this(owner, dialogId, messageKey, showIcon, negativeButton, 0, null, false);
    }

    /**
     * @param copyOption whether the text may be copied (prompts whose explanation comes later)
     */
    public BaseActionDialog(Activity owner, int dialogId, String messageKey, boolean showIcon, boolean negativeButton,
                            int layoutId, List names, boolean copyOption) {
        super(owner, dialogId, !negativeButton, false, null);
        m_messageKey = messageKey;
        m_showIcon = showIcon;
        m_negativeButton = negativeButton;
        m_copyOption = copyOption;
        m_layoutId = layoutId;
        if (names != null) {
            for (Object n : names) {
                m_names.add(n == null ? null : n.toString());
            }
        }
        if (showIcon) {
            setIcon(android.R.drawable.ic_dialog_alert);
        }
        m_content = new LinearLayout(owner);
        m_content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * owner.getResources().getDisplayMetrics().density);
        m_content.setPadding(pad, pad, pad, pad);
        m_message = addText(owner);
        m_body = addText(owner);
        m_explanation = addText(owner);
        m_infoLink = addText(owner);
        m_footer = addText(owner);
        m_buttons = new LinearLayout(owner);
        m_buttons.setOrientation(LinearLayout.VERTICAL);
        m_content.addView(m_buttons);
        setView(m_content);
    }

    private TextView addText(Activity owner) {
        TextView tv = new TextView(owner);
        tv.setVisibility(View.GONE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        m_content.addView(tv);
        return tv;
    }

    private static void show(TextView tv, CharSequence text) {
        tv.setText(text);
        tv.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** The key (prompt id or warning key) this dialog was built for. */
    public String messageKey() {
        return m_messageKey;
    }

    /** The id of the server prompt this dialog shows (its message key). */
    public String getPromptId() {
        return m_messageKey;
    }

    /** Whether the dialog was built expanded (with its submit/negative button shown). */
    public boolean isExpanded() {
        return m_negativeButton;
    }

    public void showDialog() {
        show();
    }

    /** A closeable dialog goes away on back or a touch outside; a prompt that needs an answer is not. */
    public void setCloseable(boolean closeable) {
        setCancelable(closeable);
        setCanceledOnTouchOutside(closeable);
    }

    public void setStateSaver(StateSaver saver) {
        m_stateSaver = saver;
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        if (m_stateSaver != null) {
            m_stateSaver.onSaveState(state);
        }
        return state;
    }

    /** The layout holding one button per option. */
    public LinearLayout getButtonsLayout() {
        return m_buttons;
    }

    public int layoutId() {
        return m_layoutId;
    }

    public boolean showsIcon() {
        return m_showIcon;
    }

    @Override
    public boolean hasCopyOption() {
        return m_copyOption;
    }

    @Override
    public void setMessage(CharSequence message) {
        setMessageText(message);
    }

    public void setMessageText(CharSequence text) {
        show(m_message, text);
    }

    public void setBody(CharSequence text) {
        show(m_body, text);
    }

    public void setFooter(CharSequence text, boolean linksClickable) {
        m_footer.setMovementMethod(linksClickable ? LinkMovementMethod.getInstance() : null);
        show(m_footer, text);
    }

    /** A link to more information about the prompt. */
    public void setInfoLink(String url) {
        show(m_infoLink, url == null ? null : BaseUIUtil.htmlToSpanned("<a href=\"" + url + "\">" + url + "</a>"));
    }

    public void showExplanation(Object explanation) {
        show(m_explanation, explanation instanceof CharSequence ? (CharSequence) explanation
                : explanation == null ? null : String.valueOf(explanation));
    }

    public void hideExplanation() {
        show(m_explanation, null);
    }

    /** One button per option; the chosen option's text goes to the callback. */
    public void setOptions(List options, List labels, String selected, ActionCallback callback) {
        m_buttons.removeAllViews();
        if (options == null) {
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            Object option = options.get(i);
            Object label = labels != null && i < labels.size() ? labels.get(i) : option;
            addButton(String.valueOf(label), option == null ? null : option.toString(), callback);
        }
        if (m_negativeButton) {
            setNegativeButton(getContext().getString(android.R.string.cancel), null);
        }
    }

    /** Buttons for the names, then for the extra names; each passes its name to the callback. */
    public void setupButtons(List names, List extraNames, String selected, ActionCallback callback) {
        List<Object> all = new ArrayList<>();
        if (names != null) {
            all.addAll(names);
        } else {
            all.addAll(m_names);
        }
        if (extraNames != null) {
            all.addAll(extraNames);
        }
        setOptions(all, null, selected, callback);
    }

    /** The button at index which (BUTTON_OK is the first); text defaults to OK. */
    public void setButton(int which, String text, String value, ActionCallback callback) {
        String label = text != null ? text : getContext().getString(android.R.string.ok);
        while (m_buttons.getChildCount() <= which) {
            m_buttons.addView(new Button(getContext()));
        }
        bind((Button) m_buttons.getChildAt(which), label, value != null ? value : label, callback);
    }

    private void addButton(String label, String value, ActionCallback callback) {
        Button b = new Button(getContext());
        m_buttons.addView(b);
        bind(b, label, value, callback);
    }

    private void bind(Button b, String label, String value, ActionCallback callback) {
        b.setText(label);
        b.setOnClickListener(v -> {
            markPromptClosed(m_messageKey);
            dismiss();
            if (callback != null) {
                callback.onConfirm(value);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
