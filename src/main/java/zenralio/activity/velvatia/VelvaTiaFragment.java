package zenralio.activity.velvatia;

import android.app.ActivityManager;
import android.content.Context;

import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.app.TwsApp;

import melneno.WebAppType;

import velvatia.VelvaTiaSubscription;

/** The chat bot's page: the web app of a VelvaTiaSubscription. */
public class VelvaTiaFragment extends WebDrivenFragment<VelvaTiaSubscription> {

    /**
     * Whether the device is a low-memory one, on which the bot's page runs without animations.
     */
    public static boolean lowPerformance() {
        Context context = TwsApp.instance;
        ActivityManager manager = context != null ? (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) : null;
        return manager != null && manager.isLowRamDevice();
    }

    @Override
    public String loggerName() {
        return "VelvaTiaFragment";
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.IServer;
    }

    @Override
    public VelvaTiaSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        return new VelvaTiaSubscription(key);
    }
}
