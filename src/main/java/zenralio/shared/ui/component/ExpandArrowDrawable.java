/*
 * Draws an icon with a small chevron placed in a band along its top, both tinted with one color
 * from resources. The chevron points down when expanded and up otherwise. The setBounds overrides
 * cache left, top, width and height, and draw sizes both parts from those cached values on every
 * call. Alpha and color filter changes are forwarded to both parts.
 */
package zenralio.shared.ui.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.resources.ids.ColorIds;
import app.resources.ids.ColorRes;
import app.resources.ids.DrawableIds;

import app.resources.AndroidResources;

public class ExpandArrowDrawable extends Drawable
{
    public boolean expanded = false;
    
    public Drawable iconDrawable;
    /**
     * Field initializers run before the constructor body, so the tint is already loaded when
     * initDrawables reads it.
     */
    public final int tintColor = AndroidResources.getColor(ColorRes.expand_arrow_tint);
    public Chevron chevron;
    public int top;
    public int left;
    public int height;
    public int width;

    public ExpandArrowDrawable()
    {
        super();
        initDrawables();
    }

    public final void drawChevron(Canvas canvas)
    {
        // Example with bounds (0,0,120,160): chevronWidth 20 and chevronHeight 10 give the box
        // (40,0)-(80,20), centered horizontally and a third as wide as the drawable.
        int chevronWidth = width / 6;
        int chevronHeight = height / 16;
        int chevronLeft = left + width / 2 - chevronWidth;
        int chevronTop = top + height / 16 - chevronHeight;
        int chevronRight = chevronLeft + 2 * chevronWidth;
        int chevronBottom = chevronTop + 2 * chevronHeight;

        chevron.setDirection(expanded ? Chevron.Direction.DOWN : Chevron.Direction.UP);
        chevron.setBounds(chevronLeft, chevronTop, chevronRight, chevronBottom);

        chevron.draw(canvas);
    }

    public final void drawIcon(Canvas canvas)
    {
        // Example with bounds (0,0,120,160): iconWidth 50 and iconHeight 70 give
        // (10,20)-(110,160), centered at (60,90); integer division truncates each fraction.
        int iconWidth = width * 5 / 12;
        int iconHeight = height * 7 / 16;
        int iconLeft = left + width / 2 - iconWidth;
        int iconTop = top + height * 9 / 16 - iconHeight;
        int iconRight = iconLeft + 2 * iconWidth;
        int iconBottom = iconTop + 2 * iconHeight;

        iconDrawable.setBounds(iconLeft, iconTop, iconRight, iconBottom);
        iconDrawable.draw(canvas);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The icon is drawn first so the chevron paints over it where they overlap.
        drawIcon(canvas);
        drawChevron(canvas);
    }

    /**
     * No invalidateSelf call here, so the new direction shows only on the next draw triggered
     * elsewhere.
     */
    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    public final void initDrawables()
    {
        iconDrawable = AndroidResources.getDrawable(DrawableIds.expand_icon);
        // mutate() gives this instance its own state, so the color filter set next does not reach
        // other drawables loaded from the same resource.
        iconDrawable.mutate();
        // MULTIPLY tints the icon's pixels with the tint color.
        iconDrawable.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY));

        chevron = new Chevron();
        chevron.setSize(AndroidResources.getDimensionPixelSize(ColorIds.chevron_size));
        chevron.setColor(tintColor);
    }

    /**
     * Both setBounds overloads refresh the cached geometry that draw reads.
     */
    @Override
    public void setBounds(Rect bounds)
    {
        super.setBounds(bounds);
        updateBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom)
    {
        super.setBounds(left, top, right, bottom);
        updateBounds(left, top, right, bottom);
    }

    public final void updateBounds(int left, int top, int right, int bottom)
    {
        height = bottom - top;
        width = right - left;
        this.top = top;
        this.left = left;
    }

    @Override
    public void setAlpha(int alpha)
    {
        iconDrawable.setAlpha(alpha);
        chevron.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        iconDrawable.setColorFilter(colorFilter);
        // This replaces the multiply tint installed in initDrawables on the icon.
        chevron.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        // UNKNOWN is returned because the result mixes two drawables whose opacity is not tracked.
        return PixelFormat.UNKNOWN;
    }
}
