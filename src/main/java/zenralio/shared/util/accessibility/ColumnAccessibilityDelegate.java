/*
 * Accessibility delegate that first lets the parent fill in the node, then sets the node's role
 * description to the localized "column" string for screen readers.
 */
package zenralio.shared.util.accessibility;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.resources.AndroidResources;

import app.resources.ids.StringIds;

public class ColumnAccessibilityDelegate extends LoggedAccessibilityDelegate {


    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setRoleDescription(AndroidResources.getString(StringIds.column));
    }

}
