/*
 * Abstract view that turns an icon resource into a bitmap while it is constructed and sizes itself
 * from that bitmap plus subclass padding. init runs inside the constructor, so a subclass's
 * getIconSize and getIconDrawable are called before that subclass's own fields are initialized and
 * must not depend on them. During measuring, measureContent runs first so the subclass can fill
 * padding before the size is worked out. On a size change, the subclass's computeBounds result is
 * copied into bounds.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import zenralio.shared.fyi.CountBadge;
import zenralio.shared.util.BaseUIUtil;

import app.resources.ids.AttrIds;
import app.resources.ids.ColorIds;

import app.resources.AndroidResources;

public abstract class IconBaseView extends View
{
    public Bitmap icon;
    public Paint paint;

    public Rect iconRect;
    public Rect padding;
    public Rect bounds;

    public CountBadge tintHelper;
    public int iconSize;

    public IconBaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public abstract int getIconDrawable();

    public abstract int getIconSize();

    public abstract Rect computeBounds(int width, int height);

    public abstract void measureContent(int widthMeasureSpec, int heightMeasureSpec);

    /**
     * In edit mode (layout preview) the dimension is read from the context's resources directly;
     * otherwise it goes through AndroidResources.
     */
    public int getDimensionPx(int id)
    {
        if (isInEditMode())
        {
            return getContext().getResources().getDimensionPixelSize(id);
        }
        return AndroidResources.getDimensionPixelSize(id);
    }

    public final void init()
    {
        iconSize = BaseUIUtil.toPixels(this, getIconSize());

        // getIconDrawable must name a bitmap or vector drawable; for any other type icon stays
        // null and the iconRect line below throws.
        Drawable drawable = ContextCompat.getDrawable(getContext(), getIconDrawable());
        if (drawable instanceof BitmapDrawable)
        {
            // A bitmap resource is decoded straight from its id rather than taken from the
            // drawable.
            icon = BitmapFactory.decodeResource(getResources(), getIconDrawable());
        }
        else if (drawable instanceof VectorDrawable)
        {
            VectorDrawable vectorDrawable = (VectorDrawable) drawable;
            // A vector is tinted from the theme attribute and then rendered into a bitmap.
            vectorDrawable.setTint(BaseUIUtil.getThemeColor(getContext(), AttrIds.icon_tint));
            icon = BaseUIUtil.toBitmap(vectorDrawable);
        }
        // Source rectangle covering the whole bitmap.
        iconRect = new Rect();
        iconRect.set(0, 0, icon.getWidth(), icon.getHeight());

        paint = new Paint();
        paint.setAntiAlias(true);
        int tintTextSize = getDimensionPx(ColorIds.badge_text_size);
        tintHelper = new CountBadge(tintTextSize);
        tintHelper.setEditMode(isInEditMode());
        padding = new Rect();
        bounds = new Rect();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Runs before padding.width() is read below, so padding set by the subclass counts toward
        // the width.
        measureContent(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int iconHeight = icon.getHeight();
        // Desired width is the icon width plus three fifths of the padding width; desired height
        // is the icon height alone.
        int iconWidth = icon.getWidth() + padding.width() * 3 / 5;

        int resolvedWidth = View.resolveSize(iconWidth, widthMeasureSpec);
        int resolvedHeight = View.resolveSize(iconHeight, heightMeasureSpec);
        float widthFill = resolvedWidth / (float) iconWidth;
        float heightFill = resolvedHeight / (float) iconHeight;
        // The dimension with the smaller fill ratio is scaled by the larger one. Example: icon
        // 40x40 and padding width 20 give a desired size of 52x40; exact specs of 104 and 60 give
        // fills 2.0 and 1.5, so the height becomes 90 and the view measures 104x90, even beyond
        // the height spec.
        if (widthFill > heightFill)
        {
            resolvedHeight = (int) (resolvedHeight * widthFill);
        }
        else if (widthFill < heightFill)
        {
            resolvedWidth = (int) (resolvedWidth * heightFill);
        }
        setMeasuredDimension(resolvedWidth, resolvedHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The subclass result is copied into the existing bounds object.
        bounds.set(computeBounds(w, h));
    }
}
