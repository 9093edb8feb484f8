package keyboard;

import android.view.View;
import android.view.ViewTreeObserver;

import account.Account;

/**
 * Follows the soft keyboard over a screen: the keyboard showing or hiding changes the layout of the
 * root view, and each layout change calls onLayoutChanged (a screen overrides it to fit its views).
 * The account is the one the keyboard's entries are for (its order sizes).
 */
public class KeyboardHandler implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View m_root;
    private final View m_editor;
    private Account m_account;
    private int m_lastHeight = -1;

    /** editor: the view typed into, or null for the whole screen. */
    public KeyboardHandler(View root, View editor) {
        m_root = root;
        m_editor = editor;
        m_root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        final int height = m_root.getHeight();
        if (height != m_lastHeight) {
            m_lastHeight = height;
            onLayoutChanged();
        }
    }

    /** The visible height of the screen changed (the keyboard showed or hid). */
    public void onLayoutChanged() {
    }

    public void updateAccount(Account account) {
        m_account = account;
    }

    public void release() {
        m_root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
