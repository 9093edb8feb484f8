/*
 * Both methods reach the clipboard service through the application context of the shared platform
 * instance. While that instance or its context is missing, copy does nothing and isInClipboard
 * answers false.
 */
package clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import zenralio.shared.app.BaseTwsPlatform;

/**
 * Copies text to the system clipboard and tells whether a text is there already.
 */
public final class ClipboardUtil {
    private ClipboardUtil() {
    }

    private static ClipboardManager manager() {
        final BaseTwsPlatform platform = BaseTwsPlatform.getInstance();
        final Context context = platform != null ? platform.application() : null;
        return context != null ? (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE) : null;
    }

    public static void copy(String text) {
        final ClipboardManager clipboard = manager();
        if (clipboard != null && text != null) {
            // The text is both the clip's label and its content.
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        }
    }

    public static boolean isInClipboard(String text) {
        final ClipboardManager clipboard = manager();
        if (clipboard == null || text == null || !clipboard.hasPrimaryClip()) {
            return false;
        }
        final ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return false;
        }
        // Only the first item's text is compared, exactly and case-sensitively. A clip with no
        // text in that item counts as not holding it.
        final CharSequence current = clip.getItemAt(0).getText();
        return current != null && text.contentEquals(current);
    }
}
