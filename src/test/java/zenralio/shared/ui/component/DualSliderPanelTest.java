/*
 * Builds a DualSliderPanel over a panel made in code, holding the two SeekBars, two value
 * TextViews and two touch areas that it looks up by id. The tests then set range, decimals and
 * values, and read the values back from the panel and the text from its labels. The panel is
 * passed as its parent plus its id, so it is built under a root FrameLayout.
 */
package zenralio.shared.ui.component;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenralio.app.R;

/**
 * Two sliders in one panel (no caller in the app): outside values are scaled into the sliders and
 * back, the primary slider holds the values below zero, and the labels show the sliders' values with a sign.
 */
@RunWith(RobolectricTestRunner.class)
public class DualSliderPanelTest {

    @Test
    public void valuesAreScaledInAndOutAndLabelledWithTheirSign() {
        final LinearLayout panel = panel();
        // The panel is found by id inside the parent passed here, so it must be a child of that
        // root.
        final DualSliderPanel sliders = new DualSliderPanel((View) panel.getParent(), panel.getId(), 100, null);
        // With one decimal, -250 is labelled "-2.5" and 300 is labelled "+3", while
        // getPrimaryValue and getSecondaryValue still return -250 and 300.
        sliders.setDecimals(1);
        // The range runs from -500 to 1000 in steps of 50; -250 is below zero, so the primary
        // slider holds it and the secondary slider holds 300.
        sliders.setRange(-500, 1000, 50);
        sliders.setValues(-250, 300);
        assertEquals(-250f, sliders.getPrimaryValue(), 0.001f);
        assertEquals(300f, sliders.getSecondaryValue(), 0.001f);
        assertEquals("-2.5", ((TextView) panel.findViewById(R.id.primaryValue)).getText().toString());
        // A positive label gets an explicit plus sign, and a zero decimal is dropped.
        assertEquals("+3", ((TextView) panel.findViewById(R.id.secondaryValue)).getText().toString());
    }

    @Test
    public void exactValuesOfADecimalStepKeepTheirStep() {
        final LinearLayout panel = panel();
        final DualSliderPanel sliders = new DualSliderPanel((View) panel.getParent(), panel.getId(), 100, null);
        // In steps of 10 over -1000 to 1000, -130 is an exact step and must come back as -130, and
        // 1000, the upper end, as 1000.
        sliders.setRange(-1000, 1000, 10);
        sliders.setValues(-130, 1000);
        assertEquals(-130f, sliders.getPrimaryValue(), 0.001f);
        assertEquals(1000f, sliders.getSecondaryValue(), 0.001f);
    }

    /**
     * Builds the views DualSliderPanel expects: a panel with a generated unique id under a root
     * FrameLayout, and one view per id it reads.
     */
    private static LinearLayout panel() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout root = new FrameLayout(activity);
        final LinearLayout panel = new LinearLayout(activity);
        final int panelId = View.generateViewId();
        panel.setId(panelId);
        root.addView(panel);
        for (int id : new int[] {R.id.primarySeekBar, R.id.secondarySeekBar}) {
            final SeekBar bar = new SeekBar(activity);
            bar.setId(id);
            panel.addView(bar);
        }
        for (int id : new int[] {R.id.primaryValue, R.id.secondaryValue}) {
            final TextView value = new TextView(activity);
            value.setId(id);
            panel.addView(value);
        }
        for (int id : new int[] {R.id.primaryTouchArea, R.id.secondaryTouchArea}) {
            final View area = new View(activity);
            area.setId(id);
            panel.addView(area);
        }
        return panel;
    }
}
