package utils;

/**
 * App-wide services every screen may ask about: the screen's shape and the user's rights once
 * they are loaded after login.
 */
public interface ServiceApi extends ScreenInfo {
   /** Called once by the application when it starts. */
   void initDefault();

   /** True once the user's rights arrived. */
   boolean isLoaded();

   /** The user may cancel all orders at once. */
   boolean canCancelAll();
}
