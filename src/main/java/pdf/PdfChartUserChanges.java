/*
 * Encodes a user's change to a PDF chart as a short text value. The value is either given directly
 * or built from a modification type and up to two numbers. RESET_CHANGE is the shared reset value
 * that isReset compares against.
 */
package pdf;

import utils.Logger;

import strings.StringUtils;

public class PdfChartUserChanges {
    public static final PdfChartUserChanges RESET_CHANGE = new PdfChartUserChanges("reset");
    public String value;

    public PdfChartUserChanges(String value) {
        this.value = value;
    }

    public PdfChartUserChanges(Double paramOne, Double paramTwo, PdfModType type) {
        // When a required number is missing the constructor logs and returns early, leaving value
        // null. COMBO needs both numbers, and every type but RESET needs the first.
        if (type == PdfModType.COMBO && (paramOne == null || paramTwo == null)) {
            Logger.warning("Missing paramOne and/or paramTwo for pdf mod type:" + type);
            return;
        }
        if (type != PdfModType.RESET && paramOne == null) {
            Logger.warning("Missing paramOne for pdf mod type:" + type);
            return;
        }
        switch(type) {
            case BAR:
                this.value = "bar:" + paramOne + "#" + paramTwo;
                break;
            case COMBO:
                // For example, COMBO with 2.5 and -1.0 gives vol:2.5|shift:-1.0, and VOL with 2.5
                // gives vol:2.5.
                this.value = "vol:" + paramOne + "|shift:" + paramTwo;
                break;
            case VOL:
                this.value = "vol:" + paramOne;
                break;
            case SHIFT:
                this.value = "shift:" + paramOne;
                break;
            case RESET:
                this.value = "reset";
                break;
            default:
                Logger.warning("Unknown PDF mod Type");
                this.value = null;
        }
    }

    public String getValue() {
        return this.value;
    }

    public boolean isReset() {
        return StringUtils.areEqual(this.value, RESET_CHANGE.value);
    }

    public static enum PdfModType {
        BAR,
        VOL,
        SHIFT,
        COMBO,
        RESET
    }
}
