package zenralio.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A privacy-aware text view for formatted values (amounts, account labels).
 */
public class FormattedTextView extends PrivacyModeTextView {
    public FormattedTextView(Context context) {
        super(context);
    }

    public FormattedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
