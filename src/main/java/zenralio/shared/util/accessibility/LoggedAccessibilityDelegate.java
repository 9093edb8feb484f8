package zenralio.shared.util.accessibility;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import utils.Logger;

/**
 * Accessibility delegate that writes, with extended logging on, what it tells accessibility
 * services about each view.
 */
public class LoggedAccessibilityDelegate extends AccessibilityDelegateCompat {
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        if (Logger.isExtLogEnabled()) {
            Logger.debug("Accessibility node for " + host + ": " + info.getContentDescription());
        }
    }
}
