package zenralio.shared.util;

import features.FeatureGate;

import android.util.Log;

import zenralio.shared.app.BaseTwsPlatform;

import utils.LogManager;
import utils.Logger;

/**
 * Centralized logging helper. Routes messages to the TWS Logger when the
 * platform or the log manager is available, otherwise to Android's Log.
 *
 * Usage:
 *   TwsLog.logInfo("message");
 *   TwsLog.logError("error message", exception);
 */
public abstract class TwsLog
{
    /** Log an error with optional exception. */
    public static void logError(String message, Throwable exception)
    {
        // The TWS Logger is used once either the platform or the log manager exists. Before that,
        // messages go to Android's Log under the "aTws" tag.
        if (BaseTwsPlatform.getInstance() != null || LogManager.getInstance() != null)
        {
            if (exception != null)
            {
                Logger.error(message, exception);
            }
            else
            {
                Logger.error(message);
            }
        }
        else
        {
            if (exception != null)
            {
                Log.e("aTws", message, exception);
            }
            else
            {
                Log.e("aTws", message);
            }
        }
    }

    /** Log an informational message. */
    public static void logInfo(String message)
    {
        logInfoWithFlag(message, false);
    }

    /** Log an informational message; forceLog writes it even when the feature gate is off. */
    public static void logInfoWithFlag(String message, boolean forceLog)
    {
        if (BaseTwsPlatform.getInstance() != null || LogManager.getInstance() != null)
        {
            // Only this branch applies the feature gate and forceLog. The Android Log fallback
            // below always writes.
            if (FeatureGate.isEnabled() || forceLog)
            {
                Logger.info(message, true);
            }
        }
        else
        {
            Log.i("aTws", message);
        }
    }
}
