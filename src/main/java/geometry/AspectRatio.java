package geometry;

/**
 * Aspect-ratio checks for fitting images into an area.
 */
public final class AspectRatio {

    private AspectRatio() {
    }

    /** True when width:height equals maxX:maxY (compared without rounding). */
    public static boolean fitsAspect(int width, int height, int maxX, int maxY) {
        if (height == 0 || maxY == 0) {
            return false;
        }
        return (long) width * maxY == (long) height * maxX;
    }
}
