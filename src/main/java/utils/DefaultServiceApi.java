/*
 * Answers screen-layout questions from a context's current Configuration and holds the user's
 * rights as two flags. Until initDefault stores a context, each query falls back to the app
 * context; with no context at all, isWide and isLandscape return false.
 */
package utils;

import android.content.Context;
import android.content.res.Configuration;

import zenralio.shared.util.BaseUIUtil;

/**
 * ServiceApi of the running app: the screen facts come from the application's configuration,
 * the rights from setRights (called when the user's rights arrive; cleared on logout).
 */
public class DefaultServiceApi implements ServiceApi {
   private volatile Context m_context;
   private volatile boolean m_loaded;
   private volatile boolean m_canCancelAll;

   @Override
   public void initDefault() {
      m_context = BaseUIUtil.appContext();
   }

   private Configuration configuration() {
      Context c = m_context != null ? m_context : BaseUIUtil.appContext();
      return c != null ? c.getResources().getConfiguration() : null;
   }

   @Override
   public boolean isWide() {
      Configuration c = configuration();
      // Width is in dp, so a 600dp tablet counts as wide and a 411dp phone does not.
      return c != null && c.screenWidthDp >= 600;
   }

   @Override
   public boolean isLandscape() {
      Configuration c = configuration();
      return c != null && c.orientation == Configuration.ORIENTATION_LANDSCAPE;
   }

   public void setRights(boolean canCancelAll) {
      m_canCancelAll = canCancelAll;
      m_loaded = true;
   }

   public void clearRights() {
      m_loaded = false;
      m_canCancelAll = false;
   }

   @Override
   public boolean isLoaded() {
      return m_loaded;
   }

   @Override
   public boolean canCancelAll() {
      return m_canCancelAll;
   }
}
