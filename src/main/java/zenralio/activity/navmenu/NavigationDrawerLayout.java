/*
 * Drawer layout that keeps an IllegalArgumentException thrown by the base touch handling from
 * escaping.
 */
package zenralio.activity.navmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import utils.Logger;

public class NavigationDrawerLayout extends DrawerLayout {
    public NavigationDrawerLayout(Context context) {
        super(context);
    }

    public NavigationDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        }
        catch (IllegalArgumentException e){
            Logger.logException("Unhandled event caused exception under the hood of DrawerLayout", e);
        }
        return false;
    }
}
