/*
 * Hosts the welcome screen in a WelcomeHostFragment. createStartIntent packs the fragment's
 * argument bundle and the destroy-on-back choice; onCreateGuarded reads that choice before the
 * base setup, and createHostFragment hands the bundle to the fragment. Creating and preparing
 * dialogs goes to the host fragment first, with a signup sheet fallback. The config menu offers
 * problem reporting and, when allowed, contact us through the host's controller. Back either shuts
 * down the service or marks the welcome as passed.
 */
package zenralio.activity.image;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import zenralio.activity.base.CollapseManager;
import zenralio.activity.lorvavia.LorvaViaActivity;
import zenralio.activity.lorvavia.challenge.LorvaViaHelpActivity;
import zenralio.activity.promotion.PromotionBottomSheetDialogFragment;
import zenralio.app.R;
import zenralio.app.TwsApp;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.activity.login.LanguageUtil;
import zenralio.shared.app.AppStartupParamsMgr;
import zenralio.shared.app.AutoLogoutMgr;
import zenralio.shared.log.Uploader;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.welcome.signup.TwsSignupBottomSheetDialogFragment;

import control.AppConfig;
import control.FeatureFlags;

import description.ActivityDescription;

import java.util.ArrayList;
import java.util.List;

import app.resources.AndroidResources;

public class WelcomeActivity extends LorvaViaActivity<WelcomeHostFragment>
{
	private static final String DESTROY_ON_BACK = "zenralio.activity.image.DestroyOnBack"; 
	private static final String ARGUMENTS = "zenralio.activity.image.Arguments"; 

	private boolean m_destroyOnBack;
	
	@Override
	public boolean supportsBottomSheetConfigMenu()
	{
		return false;
	}

	@Override
	public boolean bindToLoginSubscription()
	{
		return true;
	}

	@Override
	public boolean isTransparent()
	{
		return true;
	}

	@Override
	public int getThemeId()
	{
		return R.style.Theme_IBKR_Login;
	}

	@Override
	public List<PageConfigContext> configItemsList()
	{
		List<PageConfigContext> configItems = new ArrayList<>();

		Runnable reportProblemCallback = () -> Uploader.upload(
				this,
				false,
				Uploader.LogType.USER
		);
		// Report problem is always the first item; it uploads user logs from this activity.
		PageConfigContext item = new PageConfigContext(
				AndroidResources.getString(R.string.REPORT_PROBLEM),
				PageConfigContext.PageConfigType.ACTION,
				reportProblemCallback,
				null,
				"UploadDiagnostics"
		);
		configItems.add(item);

		// Contact us is added only for builds that are not white-labeled, and then unless hiding
		// is enabled and the config asks to hide it.
		if (!AppConfig.isWhiteLabeled() && (!FeatureFlags.contactUsHidingEnabled() || !AppConfig.instance().hideContactUs()))
		{
			Runnable contactUsCallback = () ->
			{
				// The host fragment or its controller may be null when the item is tapped; the tap
				// then does nothing.
				WelcomeHostFragment hostFragment = getHostFragment();
				
				WelcomeController welcomeController = hostFragment != null ? hostFragment.controller() : null;
				
				if (welcomeController != null)
				{
					welcomeController.contactUs();
				}
			};
	
			PageConfigContext item2 = new PageConfigContext(
					AndroidResources.getString(R.string.CONTACT_US),
					PageConfigContext.PageConfigType.ACTION,
					contactUsCallback,
					null,
					null
			);
			configItems.add(item2);
		}
		return configItems;
	}

	@Override
	public void onCreateGuarded(Bundle savedInstanceState)
	{
		// Defaults to false when the intent lacks the extra, as when the activity is started
		// without createStartIntent.
		m_destroyOnBack = getIntent().getBooleanExtra(DESTROY_ON_BACK, false);
		
		setFullscreen();
		setWindowBackground(R.drawable.login_welcome_screen);

		boolean updateStatusBarIcons = false;
		tintStatusBar(
				BaseUIUtil.getCachedColor(this, R.attr.colorPrimaryDark),
				updateStatusBarIcons
		);

		super.onCreateGuarded(savedInstanceState);
		ActivityDescription.reset();
		AutoLogoutMgr.onWelcomeShown();
	}

	@Override
	public WelcomeHostFragment createHostFragment()
	{
		WelcomeHostFragment hostFragment = new WelcomeHostFragment();
		Bundle args = getIntent().getBundleExtra(ARGUMENTS);
		hostFragment.setArguments(args);
		return hostFragment;
	}

	@Override
	public boolean allowedToShow()
	{
		CollapseManager.getInstance().checkCollapse(this);
		// checkCollapse runs on every check, before app readiness and the logout suppression flag
		// decide the result.
		return TwsApp.isReady() && !BaseUIUtil.logoutSuppressed;
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle b)
	{
		Dialog dialog = getHostFragment().onCreateDialog(id, b, this);

		if (dialog != null)
		{
			return dialog;
		}

		// For id 213, an attached signup sheet found by its tag gets a try before the base class.
		if (id == 213)
		{
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("TwsSignupBottomSheetDialogFragment");
			if (fragment != null)
			{
				dialog = ((TwsSignupBottomSheetDialogFragment)fragment).onCreateDialog(id);
				if (dialog != null)
				{
					return dialog;
				}
			}
		}
		return super.onCreateDialog(id, b);
	}

	@Override
	public void processNotLoggedInStartupMode(AppStartupParamsMgr.StartupMode startupMode)
	{
		startupMode.proceedInMode(this,callbackForNonLoginStartupMode());
	}

	private Runnable callbackForNonLoginStartupMode() {
		AppStartupParamsMgr.StartupMode startupMode = AppStartupParamsMgr.getStartupMode();
		// Only the promotion notification mode gets a follow-up, which shows the promotion sheet;
		// every other mode gets a null callback.
		if (startupMode == AppStartupParamsMgr.StartupMode.PROMOTION_NOTIFICATION) {
			return () -> PromotionBottomSheetDialogFragment.show(
					getSupportFragmentManager()
			);
		}
		return null;
	}

	public static Intent createStartIntent(Context context, boolean destroyOnBack) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		intent.putExtra(ARGUMENTS, WelcomeHostFragment.createBundle());
		intent.putExtra(DESTROY_ON_BACK, destroyOnBack);
		return intent;
	}

	@Override
	public void setupBackPressed()
	{
	}

	@Override
	public void lockPortraitIfPhone()
	{
	}

	@Override
	public void onBackPressed()
	{
		// Base handling runs first; then either the service shuts down or the welcome is marked
		// passed, so the next launch goes straight to login.
		super.onBackPressed();

		if (m_destroyOnBack)
		{
			service().shutdown(true);
		}
		else
		{
			PersistentSettings.instance.setWelcomePassed(true);
		}
	}

	@Override
	public void setTheme(int resid)
	{
		super.setTheme(resid);
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		super.onPrepareDialog(id, dialog, args);

		// The host fragment prepares the dialog after the base class does.
		getHostFragment().onPrepareDialog(id, dialog, args);
	}

	public static void startWelcomeActivity(Context context, boolean destroyOnBack)
	{
		context.startActivity(createStartIntent(context, destroyOnBack));
	}

	private void openLorvaViaHelp()
	{
		startActivity(new Intent(this, LorvaViaHelpActivity.class));
	}

	private void applyLanguage()
	{
		LanguageUtil.applyLanguage(this);
	}

	public static boolean shouldShowWelcome()
	{
		return WelcomeController.shouldShowWelcome();
	}
}
