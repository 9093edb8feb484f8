/*
 * Toast that shows a row of dots marking the current page among several. The view is rebuilt only
 * when the selected index or the dot count changes; an unchanged request just shows the existing
 * toast again if it is not on screen.
 */
package zenralio.shared.ui.component;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

public class PageIndicatorToast extends Toast {
    public final Activity activity;
    /**
     * The -1 starting values make the first real call always build the view.
     */
    public int selectedIndex = -1;
    public int dotCount = -1;

    public PageIndicatorToast(final Activity activity, int offsetY) {
        super(activity);
        this.activity = activity;
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offsetY);
        setDuration(Toast.LENGTH_SHORT);
    }

    public void cancelToast() {
        cancel();
    }

    public void showDots(int selectedIndex, int dotCount) {
        if (selectedIndex != this.selectedIndex || dotCount != this.dotCount) {
            // The visible toast is cancelled before its view is replaced.
            cancel();
            this.selectedIndex = selectedIndex;
            this.dotCount = dotCount;
            LinearLayout toastView = (LinearLayout) activity.getLayoutInflater().inflate(LayoutIds.page_indicator_toast, (ViewGroup) activity.findViewById(ViewIds.page_indicator_root));
            for (int i = 0; i < dotCount; i++) {
                ImageView dot = new ImageView(activity);
                dot.setImageResource(i == selectedIndex ? DrawableIds.page_dot_selected : DrawableIds.page_dot);
                // Padding is in pixels.
                dot.setPadding(3, 3, 3, 3);
                toastView.addView(dot);
            }
            setView(toastView);
            show();
        } else if (!getView().isShown()) {
            show();
        }
    }
}
