package zenralio.activity.lorvavia;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import zenralio.activity.base.BaseFragmentActivity;
import zenralio.shared.activity.configmenu.PageConfigContext;

/**
 * A screen of the device-authenticator (second factor) and welcome flows: it shows one host
 * fragment, made by createHostFragment, which runs the screen's controller.
 */
public abstract class LorvaViaActivity<F extends Fragment> extends BaseFragmentActivity {

    public static final String HOST_FRAGMENT_TAG = "zenralio.activity.lorvavia.host";

    /** Log of the device-authenticator screens. */
    public static final utils.PrefixedLogger LOG = new utils.PrefixedLogger("LorvaVia: ");

    public FrameLayout container;

    /** The host fragment of this screen. */
    public abstract F createHostFragment();

    /** False when the screen may not be shown now (it then finishes at once). */
    public boolean allowedToShow() {
        return true;
    }

    /** True when the screen runs in its own task (opened from a link). */
    public boolean runInSeparateTask() {
        return false;
    }

    public boolean supportsBottomSheetConfigMenu() {
        return false;
    }

    /** True when the screen follows the login state (it closes when the session goes away). */
    public boolean bindToLoginSubscription() {
        return false;
    }

    /** The items of the screen's page configuration menu. */
    public List<PageConfigContext> configItemsList() {
        return new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    public F getHostFragment() {
        return (F) getSupportFragmentManager().findFragmentByTag(HOST_FRAGMENT_TAG);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        if (getThemeId() != 0) {
            setTheme(getThemeId());
        }
        if (!allowedToShow()) {
            finish();
            return;
        }
        container = new FrameLayout(this);
        container.setId(zenralio.app.R.id.lorvavia_host_container);
        setContentView(container);
        if (getHostFragment() == null) {
            F host = createHostFragment();
            if (host != null && !isFinishing()) {
                getSupportFragmentManager().beginTransaction()
                        .add(container.getId(), host, HOST_FRAGMENT_TAG)
                        .commitNow();
            }
        }
    }
}
