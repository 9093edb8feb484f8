package utils;

/**
 * A combination's legs as text: legs separated by ';', each starting with its signed ratio ("+1 AAPL 190 CALL").
 * A buy of the combination takes the legs as they are; a sell takes each leg the other way.
 */
public final class LegsUtils {

    public static final String SEPARATOR = ";";

    private LegsUtils() {
    }

    /** The legs for an order of that side: a sell ('S') flips the sign of each leg's ratio. */
    public static String adjustForSide(String legsDescription, char side) {
        if (legsDescription == null || side != 'S') {
            return legsDescription;
        }
        String[] legs = legsDescription.split(SEPARATOR, -1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < legs.length; i++) {
            String leg = legs[i].trim();
            if (i > 0) {
                out.append(SEPARATOR);
            }
            if (leg.startsWith("-")) {
                out.append('+').append(leg.substring(1));
            } else if (leg.startsWith("+")) {
                out.append('-').append(leg.substring(1));
            } else if (!leg.isEmpty()) {
                out.append('-').append(leg);
            }
        }
        return out.toString();
    }
}
