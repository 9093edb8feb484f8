/*
 * Per-view timers for draw, measure, layout and invalidate, painted as a line of text over the
 * view. The static enabled flag decides whether create returns an instance or null. Each instance
 * adds a reset runnable to a static list, so resetAllStats clears every registered instance at
 * once, and the list keeps those instances reachable until toggleEnabled clears it.
 */
package zenralio.shared.ui.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import zenralio.shared.util.BaseUIUtil;

import common.TimingStat;

import java.util.ArrayList;
import java.util.List;

import utils.Logger;

public class RenderStats {
    /**
     * Raw list holding only Runnables; resetAllStats casts it when iterating.
     */
    public static List listeners = new ArrayList();
    public static boolean enabled = false;
    public Paint textPaint;
    public TimingStat drawStat = new TimingStat();
    public TimingStat measureStat = new TimingStat();
    public TimingStat layoutStat = new TimingStat();
    public TimingStat invalidateStat = new TimingStat();

    public RenderStats(int textColor) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        // Text size is seven density-independent pixels.
        textPaint.setTextSize(BaseUIUtil.getDensity() * 7);

        listeners.add(new Runnable() {
            @Override
            public void run() {
                resetStats();
            }
        });
    }

    /**
     * Returns null while disabled, so holders must check before use.
     */
    public static RenderStats create(int textColor) {
        return enabled ? new RenderStats(textColor) : null;
    }

    public static void resetAllStats() {
        for (Runnable listener : (List<Runnable>) listeners) {
            listener.run();
        }
        Logger.log("UiStatDataNano.reset done for " + listeners.size() + " listeners");
    }

    public static void toggleEnabled() {
        RenderStats.enabled = !RenderStats.enabled;
        // Clearing the list means instances created earlier are no longer reset by resetAllStats,
        // even after stats are turned back on.
        RenderStats.listeners.clear();
    }

    public String formatMeasure() {
        return " m:" + measureStat.value;
    }

    public String formatText() {
        // Produces a line of the form "d:<draw> m:<measure> l:<layout> i:<invalidate>"; subclasses
        // extend the measure part.
        return "d:" + drawStat.value + formatMeasure() + " l:" + layoutStat.value + " i:" + invalidateStat.value;
    }

    public void draw(Canvas canvas, View view) {
        drawText(canvas, view, true);
    }

    public void drawText(Canvas canvas, View view, boolean bottom) {
        int textX = view.getScrollX() + 1;
        // Adding the scroll offsets keeps the text at the visible edge of a scrolled view; bottom
        // places it 5 pixels above the bottom, otherwise ten density-independent pixels from the
        // top.
        int textY = view.getScrollY() + (bottom ? view.getHeight() - 5 : (int) (BaseUIUtil.getDensity() * 10));
        canvas.drawText(formatText(), textX, textY, textPaint);
    }

    public void resetStats() {
        drawStat.reset();
        measureStat.reset();
        layoutStat.reset();
        invalidateStat.reset();
    }
}
