/*
 * Draws three stacked dots in place of text, colored from the theme, and provides static helpers
 * that show or hide a config icon found by id under a parent. When attached outside the layout
 * editor, it widens its touch area within the parent.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import zenralio.shared.util.BaseUIUtil;

import app.resources.AndroidResources;
import app.resources.ids.ColorIds;
import app.resources.ids.ColorRes;
import app.resources.ids.ViewIds;

import theme.ThemeColors;

/**
 * A vertical 'ellipsis' for configuration purposes.
 */
public class VerticalEllipsisForConfig extends AppCompatTextView {
    /**
     * In the layout editor isInEditMode is true, so resource-based values are used instead of the
     * theme and AndroidResources lookups.
     */
    private int m_ellipsisForeground = isInEditMode() ? ColorRes.ellipsisForeground : ThemeColors.configEllipsis;
    private final float m_dotRadius = isInEditMode() ? getResources().getDimension( ColorIds.ellipsisDotRadius) : AndroidResources.getDimension2( ColorIds.ellipsisDotRadius);

    public static View getConfigIcon( View parent) {
         return parent != null ? parent.findViewById(ViewIds.configIcon) : null;
    }

    public static void showHidePageConfigurationIcon(View parent, boolean add) {
        showHidePageConfigurationIcon(add, getConfigIcon( parent));
    }

    /**
     * Visibility and clickability both follow add; a null icon is ignored.
     */
    public static void showHidePageConfigurationIcon(boolean add, View configIcon) {
        if (configIcon != null) {
            configIcon.setVisibility( add ? View.VISIBLE : View.GONE);
            configIcon.setClickable( add);
        }
    }

    public VerticalEllipsisForConfig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalEllipsisForConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalEllipsisForConfig(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if( !isInEditMode() ) {
            int offset = AndroidResources.getDimensionPixels( ColorIds.ellipsisTouchPadding);
            // Passes a horizontal margin of 5 and the vertical padding from resources, each as a
            // negative and a positive amount.
            BaseUIUtil.expandTouchArea( this, (View) getParent(), -5, -offset, 5, offset);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint =  getPaint();
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();


        if( !isInEditMode() ) {
            paint.setColor( m_ellipsisForeground);
        }

        // Each dot sits at the middle of one third of the height. For example, height 30 gives
        // delta 10 and centers at 5, 15 and 25; a radius of 5 fills the gap exactly and is cut to
        // 4.
        float delta = h / 3f;
        float radius = m_dotRadius;
        // avoid to draw touching circles
        if (2 * radius >= delta) {
            radius -= 1;
        }
        float xCenter = w / 2f;
        float yCenter = delta / 2;
        canvas.drawCircle(xCenter, yCenter, radius, paint);

        yCenter = h / 2f;
        canvas.drawCircle(xCenter, yCenter, radius, paint);

        yCenter = h - delta / 2;
        canvas.drawCircle(xCenter, yCenter, radius, paint);
    }
}
