package zenralio.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import zenralio.shared.persistent.PersistentSettings;

/**
 * A text view for amounts and account data. In HIDE mode its text is masked while the app's
 * privacy mode is on; the real text is kept and shows again when privacy mode is turned off.
 */
public class PrivacyModeTextView extends TextView {
    public static final String MASK = "****";

    private PrivacyDisplayMode m_displayMode = PrivacyDisplayMode.HIDE;
    private CharSequence m_realText;
    private boolean m_applying;

    public PrivacyModeTextView(Context context) {
        this(context, null);
    }

    public PrivacyModeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Re-applies the privacy mode to the account view after the account changed. */
    public static void adjustPrivacyModeForAccount(PrivacyModeTextView view, Object account) {
        if (view != null) {
            view.applyPrivacy();
        }
    }

    public static boolean isPrivacyModeOn() {
        final PersistentSettings settings = PersistentSettings.instance;
        return settings != null && settings.isPrivacyModeEnabled();
    }

    public void initPrivacyDisplayMode(PrivacyDisplayMode mode) {
        m_displayMode = mode == null ? PrivacyDisplayMode.HIDE : mode;
        applyPrivacy();
    }

    public PrivacyDisplayMode privacyDisplayMode() {
        return m_displayMode;
    }

    /** The text as set, even while it shows masked. */
    public CharSequence realText() {
        return m_realText != null ? m_realText : getText();
    }

    public boolean isMasked() {
        return m_displayMode == PrivacyDisplayMode.HIDE && isPrivacyModeOn();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (m_applying) {
            super.setText(text, type);
            return;
        }
        m_realText = text;
        super.setText(maskedIfNeeded(text), type);
    }

    /** True while this view shows its text masked. */
    public boolean isPrivacyModeActive() {
        return isMasked();
    }

    /** Shows the text again as the current privacy mode wants it. */
    public void setPrivacyText() {
        applyPrivacy();
    }

    /** Shows the real or the masked text for the current privacy mode. */
    public void applyPrivacy() {
        final CharSequence real = realText();
        m_applying = true;
        try {
            setText(maskedIfNeeded(real));
        } finally {
            m_applying = false;
        }
    }

    private CharSequence maskedIfNeeded(CharSequence text) {
        return text != null && text.length() > 0 && isMasked() ? MASK : text;
    }
}
