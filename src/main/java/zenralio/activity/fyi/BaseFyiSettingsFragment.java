/*
 * Hosts an FYI settings page and passes loading, setting changes and saved state to an
 * FyiSettingsController that the subclass creates in onViewCreatedGuarded. As FyiHost it gives the
 * controller views, the activity, a subscription and a result launcher. It also relays disclaimer
 * answers, GCM availability and received configuration to the controller. To scroll to a setting
 * named by the "FYI_SETTING_CODE" argument, the controller reads the code through
 * settingCodeForScroll and calls scrollTo, which then drops the code so it is used only once. A
 * back-press callback releases the controller before normal back handling.
 */
package zenralio.activity.fyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.fyi.FyiDisclaimerFragment;
import zenralio.shared.fyi.FyiHost;
import zenralio.shared.fyi.FyiSettingsController;
import zenralio.shared.fyi.FyiSettingsProvider;
import zenralio.shared.fyi.FyiSettingsSubscriptionLogic;
import zenralio.shared.gcm.GcmAvailability;
import zenralio.shared.util.BaseUIUtil;

import org.json.JSONException;

public abstract class BaseFyiSettingsFragment extends BaseFragment<FyiSettingsSubscription> implements FyiHost {

    /**
     * Set from createLogic once per view creation; every callback below delegates to it.
     */
    private FyiSettingsController m_fyiLogic;

    public BaseFyiSettingsFragment() {
    }

    /** The page's view with that id (the host's lookup, as FyiHost asks for it). */
    @Override
    public View requireViewById(int resId) {
        return super.requireViewById(resId);
    }

    @Override
    public FyiSettingsSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        return new FyiSettingsSubscription(key);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // Registered with this fragment as lifecycle owner. The callback disables itself before
        // calling onBackPressed, so the dispatcher skips it and passes the press to the next
        // handler instead of coming back here.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                m_fyiLogic.release();
                setEnabled(false);
                requireActivity().onBackPressed();
            }
        });
    }

    public abstract FyiSettingsController createLogic(Bundle savedInstanceState);

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        m_fyiLogic = createLogic(savedInstanceState);
        // Runs after the controller exists, because the disclaimer callbacks onAcknowledge and
        // onCancel forward to it.
        FyiDisclaimerFragment.setListenerIfNeeded(requireActivity(), this);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fyi_settings, container, false);
    }

    @Override
    public void gcmAvailabilityUpdated(GcmAvailability activity) {
        m_fyiLogic.applyAvailability(activity);
    }

    @Override
    public void onFyiSettings(FyiSettingsSubscriptionLogic.FyiConfigurationData config) {
        logger().log(".onFyiSettings FYI config received in FyiSettingsActivity: " + config, true);
        m_fyiLogic.load();
    }

    @Override
    public void onAcknowledge(String code) {

        // runWhenReady delays the change; acknowledging turns on the setting with the given code,
        // and cancelling below turns it off.
        BaseUIUtil.runWhenReady(() -> {
            m_fyiLogic.setSetting(code, true);
        } );
    }

    @Override
    public void onCancel(String code) {
        BaseUIUtil.runWhenReady(() -> {
            m_fyiLogic.setSetting(code, false);
        } );
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        m_fyiLogic.refreshSettings();
    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        // The controller writes its state before super's save; createLogic later gets the same
        // bundle back.
        m_fyiLogic.saveState(outState);
        super.onSaveInstanceGuarded(outState);
    }

    @Override
    public Activity activity() {
        return getActivity();
    }

    @Override
    public FyiSettingsProvider fyiSubscription() {
        return getOrCreateSubscription();
    }

    public static FyiSettingsController getFyiLogic(BaseFyiSettingsFragment fragment) {
        return fragment.m_fyiLogic;
    }

    /**
     * Wraps the fragment's StartActivityForResult contract so the controller can launch activities
     * and receive their results.
     */
    @Override
    public ActivityResultLauncher<Intent> registerForActivityResult(ActivityResultCallback<ActivityResult> callback) {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
    }

    /**
     * False when no base activity is attached.
     */
    public boolean privacyMode() {
        BaseActivity activity = getBaseActivity();
        return activity != null && activity.privacyMode();
    }

    @Override
    public void scrollTo(int scrollTarget, Runnable afterScroll) {
        // A parent that implements FyiSettingScrollTarget owns the scrolling; otherwise this page
        // smooth-scrolls its own scroll view to y and runs afterScroll straight away.
        Fragment parent = getParentFragment();
        if (parent instanceof FyiSettingScrollTarget) {
            ((FyiSettingScrollTarget)parent).scrollToFyiSetting(scrollTarget, afterScroll);
        } else {
            ScrollView scrollView = requireView().requireViewById(R.id.scroll_view);
            scrollView.smoothScrollTo(0, scrollTarget);
            if (afterScroll != null) {
                afterScroll.run();
            }
        }
        // The code is cleared whichever branch ran, so a later resume does not scroll again.
        resetSettingCodeForScroll();
    }

    private void resetSettingCodeForScroll() {
        Bundle args = getArguments();
        if (args != null) {
            args.remove("FYI_SETTING_CODE");
        }
    }

    @Override
    public String settingCodeForScroll() {
        Bundle args = getArguments();
        return args != null ?  args.getString("FYI_SETTING_CODE") : null;
    }

    /**
     * Implemented by a parent fragment that owns the scrolling container; y is the target offset,
     * and afterScroll is passed on for it to run.
     */
    public interface FyiSettingScrollTarget {
        void scrollToFyiSetting(int y, Runnable afterScroll);
    }
}
