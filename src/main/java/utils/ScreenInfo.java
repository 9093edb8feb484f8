package utils;

/**
 * The shape of the current screen.
 */
public interface ScreenInfo {
   /** At least 600dp across. */
   boolean isWide();

   boolean isLandscape();
}
