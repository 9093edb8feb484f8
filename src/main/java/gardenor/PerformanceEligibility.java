package gardenor;

import control.MktDataAvailability;

/** Which contracts show the performance details: those with live or delayed market data. */
public final class PerformanceEligibility {

    private PerformanceEligibility() {
    }

    public static boolean isEligible(String mktDataAvailability) {
        for (MktDataAvailability type : MktDataAvailability.LIVE_TYPES) {
            if (type.matches(mktDataAvailability)) {
                return true;
            }
        }
        return false;
    }
}
