/*
 * Linear layout that wraps invalidate, layout, measure and draw in timers and paints the collected
 * figures over its children. Whether stats are collected is decided once, at construction, from
 * the RenderStats enabled flag.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import zenralio.shared.ui.table.MeasurableLinearLayout;

public abstract class StatsLinearLayout extends MeasurableLinearLayout {
    /**
     * Null when stats were disabled at construction; later toggling does not affect an existing
     * view.
     */
    public final RenderStats stats = RenderStats.create(Color.RED);
    public final boolean statsEnabled;

    public StatsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Caches the null check so every override can test a boolean before touching stats.
        statsEnabled = stats != null;
    }

    @Override
    public void invalidate() {
        if (statsEnabled) stats.invalidateStat.start();
        super.invalidate();
        if (statsEnabled) stats.invalidateStat.stop();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the text stays on top of them.
        if (statsEnabled) stats.draw(canvas, this);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (statsEnabled) stats.layoutStat.start();
        super.onLayout(changed, l, t, r, b);
        if (statsEnabled) stats.layoutStat.stop();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (statsEnabled) stats.measureStat.start();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (statsEnabled) stats.measureStat.stop();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (statsEnabled) stats.drawStat.start();
        // A view group runs onDraw only when it draws itself, so this timer can stay at zero for
        // layouts without their own drawing.
        super.onDraw(canvas);
        if (statsEnabled) stats.drawStat.stop();
    }
}
