/*
 * Extends the base render timers with three extra timers. The extra measure timer is appended to
 * the measure part of the overlay text, two text timers are appended at the end, and all three are
 * reset together with the base timers.
 */
package zenralio.shared.ui.component;

import common.TimingStat;

public class ExtendedRenderStats extends RenderStats {
    public TimingStat extraMeasureStat = new TimingStat();
    public TimingStat textStat = new TimingStat();
    public TimingStat textEndStat = new TimingStat();

    public ExtendedRenderStats(int textColor) {
        super(textColor);
    }

    /**
     * Returns null while RenderStats is disabled, so callers must check; a created instance also
     * registers itself for resetAllStats through the base constructor.
     */
    public static ExtendedRenderStats createExtended(int textColor) {
        return enabled ? new ExtendedRenderStats(textColor) : null;
    }

    @Override
    public String formatMeasure() {
        // Gives " m:<measure>:<extra measure>", which the base formatText embeds in the full line.
        return super.formatMeasure() + ":" + extraMeasureStat.value;
    }

    @Override
    public String formatText() {
        return super.formatText() + " t:" + textStat.value + ":" + textEndStat.value;
    }

    @Override
    public void resetStats() {
        super.resetStats();
        extraMeasureStat.reset();
        textStat.reset();
        textEndStat.reset();
    }
}
