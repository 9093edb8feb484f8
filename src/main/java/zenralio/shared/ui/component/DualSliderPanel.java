/*
 * Pairs two sliders found inside one panel: an inverted primary slider and a normal secondary one,
 * both showing a sign. Values pass through an integer scale: setters divide by internalScale and
 * getters multiply by it. With a scale of 100, setting 250 stores 2.5 on the slider and reading
 * gives 250 back. Decimals and labels go to both sliders.
 */
package zenralio.shared.ui.component;

import android.view.View;

import platform.PlatformRegistry;

import app.resources.ids.ViewIds;

public class DualSliderPanel {
    public final SliderAdapter primarySlider;
    public final SliderAdapter secondarySlider;
    public final int internalScale;
    public DualSliderPanel( View view, int id, SliderAdapter.Listener listener) {
        this( view, id, 1, listener);
    }

    /**
     * Both sliders get the same change listener.
     */
    public DualSliderPanel( View view, int id, int internalScale, SliderAdapter.Listener listener) {
        final View panel = view.findViewById( id);
        primarySlider = new SliderAdapter.InvertedSliderAdapter( panel, ViewIds.primarySeekBar, ViewIds.primaryValue, true, listener, ViewIds.primaryTouchArea);
        secondarySlider = new SliderAdapter( panel, ViewIds.secondarySeekBar, ViewIds.secondaryValue, true, listener, ViewIds.secondaryTouchArea);
        this.internalScale = internalScale;
    }

    /**
     * Widens each slider's range to hold its current value and redraws the labels.
     */
    public void refreshSliders() {
        primarySlider.updateRange();
        secondarySlider.updateRange();
    }

    public float getPrimaryValue() {
        return primarySlider.getValue() * internalScale;
    }

    public float getSecondaryValue() {
        return secondarySlider.getValue() * internalScale;
    }

    public void setValues( float primary, float secondary) {
        setPrimaryValue(primary);
        setSecondaryValue(secondary);
    }

    public void setDecimals( int number) {
        primarySlider.setDecimals(number);
        secondarySlider.setDecimals(number);
    }

    public void setPrimaryValue( float primary) {
        primarySlider.setValue( primary / internalScale);
    }

    /**
     * Both sliders start one step above zero, and the primary's bound is the negated first
     * argument. For example, with scale 1, primaryMax -10, secondaryMax 5 and step 1 give a
     * primary range of 1..10, read back as -1..-10 through the inversion, and a secondary range of
     * 1..5.
     */
    public void setRange( float primaryMax, float secondaryMax, float step) {
        primarySlider.setRange( step / internalScale,-primaryMax / internalScale, step / internalScale);
        secondarySlider.setRange( step / internalScale,secondaryMax / internalScale, step / internalScale);
    }

    public void applyRange( PlatformRegistry.Range limits) {
        setRange( limits.min(), limits.max(), limits.step());
    }

    /**
     * Both label setters apply to both sliders: this one sets the prefix, and setSecondaryLabel
     * sets the suffix.
     */
    public void setPrimaryLabel( String label) {
        primarySlider.setPrefix( label);
        secondarySlider.setPrefix( label);
    }

    public void setSecondaryLabel( String label) {
        primarySlider.setSuffix( label);
        secondarySlider.setSuffix( label);
    }

    public void setSecondaryValue( float secondary) {
        secondarySlider.setValue( secondary /internalScale);
    }

}
