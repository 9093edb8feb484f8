/*
 * Drives the app's first screen and decides where launch goes next. onCreateGuarded stores the
 * intent's startup params, registers a startup subscription if none exists and hosts the
 * subclass's fragment. onResumeGuarded re-reads that subscription and replays its state into
 * onStateChange. State 1 schedules platform init; state 2 leads through an optional RTL intro into
 * continueAppLaunch, which picks welcome, login or the startup mode's own flow. The static login
 * helpers build a login intent, add startup-mode, auto-login or auth-code extras, and mark the
 * welcome as passed.
 */
package zenralio.activity.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import auth.DHAuthCode;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.Describable;
import zenralio.app.R;
import zenralio.impact.welcome.ImpactWelcomeActivity;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.login.LanguageUtil;
import zenralio.shared.app.AbFeaturesManager;
import zenralio.shared.app.AppStartupParamsMgr;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.auth.token.AuthRegion;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.util.BaseUIUtil;

import com.connection.auth2.XYZSessionTokenType;

import control.FeatureFlags;

import description.ActivityDescription;

import listeners.ClickIgnoreWhilePendingListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.android.ServiceLocator;

import app.bridge.SubscriptionManager;

import utils.Logger;
import utils.StartupTrace;

public abstract class BaseStartupActivity extends BaseActivity implements Describable
{
	/**
	 * Fallback wait before the impact welcome starts even if A/B features have not loaded: 3
	 * seconds, or 3000 ms.
	 */
	public static final long				REST_AB_FEATURES_LOADING_DELAY	= TimeUnit.SECONDS.toMillis(3);

 	/**
 	 * Static and shared by all instances; each instance posts it at most once, guarded by its
 	 * m_handler in onStateChange.
 	 */
 	private static final Runnable			PLATFORM_INIT_TASK				= () -> ServiceLocator.initPlatform(BaseTwsPlatform.PlatformContext.TwsApp);

	/**
	 * Set in preOnCreateGuarded and never reset in this class, so isStarted reports whether any
	 * startup activity has begun creation.
	 */
	private static boolean					s_started						= false;
	
	private Handler							m_handler;

	private StartupSubscription				m_subscription;
	/**
	 * Non-null only while an impact-welcome start is pending; startImpactWelcomeIfNeeded uses it
	 * as a one-shot flag.
	 */
	private static Timer					s_restReqTimer;

	public static boolean buildHasTransparentBars()
	{
		return true;
	}
	
	public static boolean buildFillsBackgroundImage()
	{
		return false;
	}

	public static void continueAppLaunch(Activity activity)
	{
		// A null mode means no startup params are stored, so the plain welcome-or-login path is
		// taken.
		AppStartupParamsMgr.StartupMode startupMode = AppStartupParamsMgr.getStartupMode();

		if (startupMode == null)
		{
			finishAndStartWelcomeOrLogin(activity);
		}
		else
		{
			switch (startupMode.loginMode())
			{
				case LOGIN_REQUIRED:
				{
					startLoginActivity(activity, true);
					break;
				}
				
				case NO_LOGIN_REQUIRED:
				{
					// Modes that handle an in-app notification still go through welcome or login
					// instead of proceeding directly.
					if (startupMode.handlesInAppNotification())
					{
						finishAndStartWelcomeOrLogin(activity);
					}
					else
					{
						// Here the caller is finished after the mode proceeds; in the other
						// branches the helpers finish it themselves.
						startupMode.proceedInMode(activity);
						activity.finish();
					}
					break;
				}
				case NO_LOGIN_REQUIRED_DROP_TO_WELCOME:
				{
					finishAndStartWelcomeActivity(activity);
					break;
				}
			}
		}
	}
	
	public static void finishAndStartWelcomeActivity(Context context)
	{
		finishAndStartWelcomeActivity(context, true, true);
	}

	/**
	 * Starts whichever welcome screen the flags select, and only logs when welcome is not allowed.
	 * startImpactField decides whether the caller is finished, which happens even when no welcome
	 * was started, and only when the context is an Activity. destroyOnBack reaches only the plain
	 * WelcomeActivity, not the impact one.
	 */
	public static void finishAndStartWelcomeActivity(Context context, boolean startImpactField, boolean destroyOnBack)
	{
		if (FeatureFlags.allowWelcome())
		{
			if (FeatureFlags.useImpactWelcome())
			{
				ImpactWelcomeActivity.startActivity(context, false);
			}
			else
			{
				WelcomeActivity.startWelcomeActivity(context, destroyOnBack);
			}
		}
		else
		{
			Logger.warn("finishAndStartWelcomeActivity(...) is called while allowWelcome() is false. Technically it is possible, but it should not happen with current business logic.");
		}

		if (startImpactField && context instanceof Activity)
		{
			((Activity)context).finish();
		}
	}
	
	private static Intent createStartLoginIntent(Activity activity)
	{
		Class<?> activityClass =  ServiceLocator.getActivityRouter().getLoginActivity();		
		Intent intent = new Intent(activity, activityClass);
		// CLEAR_TOP brings an existing login activity in the task forward and removes the
		// activities above it, rather than stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	private static void finishAndStartWelcomeOrLogin(Activity activity)
	{
		// Login wins if any one holds: welcome already passed, welcome disabled by flag, or the
		// controller says not to show it; welcome is shown only when none holds.
		if (PersistentSettings.instance.isWelcomePassed() || !FeatureFlags.allowWelcome() || !WelcomeActivity.shouldShowWelcome())
		{
			startLoginActivity(activity, true);
		}
		else
		{
			finishAndStartWelcomeActivity(activity);
		}
	}

	public static boolean isStarted()
	{
		return s_started;
	}

	public static void startImpactWelcomeIfPending(Context context, boolean finishActivity){
		startImpactWelcomeIfNeeded(context,finishActivity);
	}

	public static void startLoginActivity(Activity activity, boolean finish)
	{
		// The DH auth path needs both the zenith flag and the DH_AUTHENTICATION startup mode, as
		// zenithAuthStarted checks.
		if (zenithAuthStarted())
		{
			startLoginWithDhRestAuth(activity, finish);
		}
		else
		{
			startLoginImpl(activity, finish, createStartLoginIntent(activity));
		}
	}
	
	public static void startLoginActivityAndAuthenticate(
			Activity activity,
			boolean finish,
			String userName,
			String password,
			long   flags
	)
	{
		Intent intent = createStartLoginIntent(activity);

		// The flags value goes under the same token type key that the DH path fills with a session
		// token mask.
		intent.putExtra("zenralio.paid.auto.login.credentials", userName); 
		intent.putExtra("zenralio.paid.auto.login.token", password); 
		intent.putExtra("zenralio.paid.auto.login.token.type.flag", flags); 

		startLoginImpl(activity, finish, intent);
	}
	
	private static void startLoginImpl(Activity activity, boolean finish, Intent i)
	{
		AppStartupParamsMgr.StartupMode m = AppStartupParamsMgr.getStartupMode();

		// With a startup mode, the mode name is passed on and the caller is always finished,
		// whatever finish says.
		if (m != null)
		{
			i.putExtra("zenralio.startup-mode.name", m.name()); 

			ClickIgnoreWhilePendingListener.prepareStartupIntent(m, i);

			activity.startActivity(i);
			activity.finish();
		}
		else
		{
			i.putExtra("zenralio.form.login.ro", true); 

			// Auto login defaults to true only when the caller has not set it; the DH path sets it
			// to false beforehand, and that value is kept.
			if (i.getExtras() == null || !i.getExtras().containsKey("zenralio.paid.auto.login")) 
			{
				i.putExtra("zenralio.paid.auto.login", true); 
			}
			
			ClickIgnoreWhilePendingListener.prepareLoginIntent(activity, i);

			activity.startActivity(i);

			if (finish)
			{
				activity.finish();
			}
		}

		// Reached in both branches, so any login start marks the welcome as passed and
		// finishAndStartWelcomeOrLogin later goes straight to login.
		PersistentSettings.instance.setWelcomePassed(true);
	}

	private static void startLoginWithDhRestAuth(Activity activity, boolean finish)
	{
		Intent intent = createStartLoginIntent(activity);

		DHAuthCode authCode = AppStartupParamsMgr.getInstance().dhAuthCode();

		AuthRegion region = AuthRegion.fromAuthCode(authCode);
		// A known region is persisted. An unknown one is not; the auth code is rebuilt with the
		// same code and the default region's id.
		if (!region.isUnknown())
		{
			PersistentSettings.instance.setAuthRegion(region.id());
		}
		else
		{
			String fallbackRegion = AuthRegion.defaultRegion().id();
			Logger.warn(String.format(
					"startLoginWithDhRestAuth unknown region=%s, fallback=%s",
					authCode.region(),
					fallbackRegion
			));
			authCode = new DHAuthCode(authCode.code(), fallbackRegion);
		}

		intent.putExtra("zenralio.paid.auto.login.dh.auth_code", authCode); 

		intent.putExtra("zenralio.paid.auto.login.token.type.flag", XYZSessionTokenType.ZENITH_KEY.xyzMaskId()); 

		intent.putExtra("zenralio.paid.auto.login", false); 

		// Clearing happens before startLoginImpl, which reads the startup mode to choose its
		// branch.
		AppStartupParamsMgr.clear();

		startLoginImpl(activity, finish, intent);
	}
	
	public static boolean zenithAuthStarted()
	{
		return FeatureFlags.zenithAuthEnabled() && AppStartupParamsMgr.getStartupMode() == AppStartupParamsMgr.StartupMode.DH_AUTHENTICATION;
	}

	@Override
	public boolean allowShowNavMenu()
	{
		return false;
	}

	public boolean makeBarsTransparentIfNeeded()
	{
		if (buildHasTransparentBars())
		{
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored unless the subscription is in state 2, where it finishes and shuts down
		// the app; super is never called, so back never just pops this screen.
		if (m_subscription != null && m_subscription.state() == 2)
		{
			finishApp();
		}
	}

	private void finishApp()
	{
		finish();
		service().shutdown(true);
	}

	@Override
	public void onCreateGuarded(Bundle savedInstanceState)
	{
		// Runs first because the startup mode lookups made later during launch read the params
		// stored here.
		AppStartupParamsMgr.setStartupParams(getIntent());
		setFullscreen();

		boolean updateStatusBarIcons = false;
		tintStatusBar(
				BaseUIUtil.getCachedColor(this, R.attr.colorPrimaryDark),
				updateStatusBarIcons
		);

		// Registration is skipped when a subscription already exists, for example after
		// recreation, so its progress is kept; onResumeGuarded picks it up.
		if (locateSubscription() == null)
		{
			SubscriptionManager.register(new StartupSubscription(createSubscriptionKey()));
		}

		setContentView(R.layout.single_fragment);

		Fragment fragment = createFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder, fragment).commit();

		StartupTrace.mark();
	}

	public abstract Fragment createFragment();

	@Override
	public void onResumeGuarded()
	{
		// Fetched on every resume, and its current state is replayed, so a state reached while
		// paused is acted on now.
		m_subscription = locateSubscription();
		super.onResumeGuarded();
		if (m_subscription != null)
		{
			onStateChange(m_subscription.state());
		}
	}

	@Override
	public BaseSubscription getSubscription()
	{
		return m_subscription != null ? m_subscription : BaseSubscription.EMPTY;
	}

	public void onStateChange(int state)
	{
		if (state == 1)
		{
			// m_handler doubles as a guard, so platform init is posted only on this instance's
			// first state-1 call, 50 ms later.
			if (m_handler == null)
			{
				m_handler = new Handler();
				m_handler.postDelayed(PLATFORM_INIT_TASK, 50);
			}
		}
		else if (state == 2)
		{
			SubscriptionManager.storeKey(createSubscriptionKey());

			// The intro shows only to users who are not new, use an RTL language and have not seen
			// it; both branches mark it shown, so this path shows it at most once.
			if (BaseTwsPlatform.getUpgradeState() != BaseTwsPlatform.UpgradeState.NEW_USER
					&& LanguageUtil.isRtlLanguage() && !PersistentSettings.instance.isRtlIntroShown())
			{
				PersistentSettings.instance.setRtlIntroShown(true);
				RtlFeatureIntroActivity.startNewFeatureActivity(this);
			}
			else
			{
				PersistentSettings.instance.setRtlIntroShown(true);
				continueAppLaunch(this);
			}
		}
	}
	
	@Override
	public BaseSubscription.SubscriptionKey createSubscriptionKey()
	{
		return SubscriptionManager.startupKey;
	}
	
	@Override
	public void preOnCreateGuarded(Bundle savedInstanceState)
	{
		s_started = true;
		super.preOnCreateGuarded(savedInstanceState);
	}

	@Override
	public boolean isHandleStartupMode()
	{
		return false;
	}

	@Override
	public ActivityDescription description()
	{
		return ActivityDescription.STARTUP;
	}

	/**
	 * Races two triggers: a timer firing after REST_AB_FEATURES_LOADING_DELAY and the A/B features
	 * finishing loading, both run on the UI once it is ready. The first to arrive starts the
	 * impact welcome.
	 */
	private static void checkRestAbFeatureAndStartImpactWelcome(Context context,boolean finishActivity) {
		s_restReqTimer = new Timer();
		s_restReqTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				BaseUIUtil.runWhenReady(()->startImpactWelcomeIfPending(context,finishActivity));
			}
		}, REST_AB_FEATURES_LOADING_DELAY);
		AbFeaturesManager.instance.runWhenLoaded(()->
				BaseUIUtil.runWhenReady(()->startImpactWelcomeIfNeeded(context,finishActivity))
		);
	}

	private static void startImpactWelcomeIfNeeded(Context context, boolean finishActivity) {
		// A non-null timer means this is the first trigger: it cancels the timer and starts the
		// welcome. The later trigger finds null and does nothing. For example, if features load at
		// 1 s, the welcome starts then and the 3 s timer is cancelled.
		if (s_restReqTimer != null) {
			s_restReqTimer.cancel();
			startImpactWelcomeAndFinish(context, finishActivity);
			s_restReqTimer = null;
		}
	}

	private static void startImpactWelcomeAndFinish(Context context, boolean finishActivity) {
		ImpactWelcomeActivity.startActivity(context, false);
		s_restReqTimer = null;
		if (finishActivity && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

} // class BaseStartupActivity
