package zenralio.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field of the order entry editors (quantity, price). Focus moving from one such field to
 * another is told apart from focus leaving the editors (see FocusEditItem).
 */
public class EnhancedEditText extends AppCompatEditText {

    public EnhancedEditText(Context context) {
        super(context);
    }

    public EnhancedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Runnable m_onBackPressed;

    /** Runs the callback when the back key is pressed while the field has the keyboard. */
    public void onBackPressedCallback(Runnable callback) {
        m_onBackPressed = callback;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP && m_onBackPressed != null) {
            m_onBackPressed.run();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
