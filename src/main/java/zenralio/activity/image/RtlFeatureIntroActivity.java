/*
 * Shows a two-step intro for users of a right-to-left language. The first step offers trying the
 * RTL language or using English; picking one records the option, and updateUi switches to a second
 * step with instruction text, a settings image and a confirm button. Confirming after "try it"
 * resumes launch through BaseStartupActivity.continueAppLaunch, while "use English" switches
 * language and restarts the app. The current step and option survive recreation through the
 * saved-state bundle.
 */
package zenralio.activity.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zenralio.activity.base.BaseActivity;
import zenralio.app.R;
import zenralio.shared.activity.login.LanguageUtil;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.app.OrderTextFormatter;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;

public class RtlFeatureIntroActivity extends BaseActivity
{
	private static final String BUNDLE_RTL_OPTION_SELECTED = "BUNDLE_RTL_OPTION_SELECTED"; 
	private static final String BUNDLE_RTL_OPTION = "BUNDLE_RTL_OPTION"; 
	
	private static final int RTL_OPTION_TRY_IT = 0;
	private static final int RTL_OPTION_USE_ENGLISH = 1;

	private ImageView m_rtlIntroImage;
	private View m_tryRtlLanguage;
	private View m_useEnglish;
	private TextView m_gotIt;
	private TextView m_introMessage;
	private View m_languageChangeInstruction;

	private boolean m_rtlOptionSelected;
	private int m_rtlOption;

	public static void startNewFeatureActivity(Context context)
	{
		context.startActivity(new Intent(context, RtlFeatureIntroActivity.class));
	}

	@Override
	public void onCreateGuarded(Bundle onSavedInstanceState)
	{
		setFullscreen();
		setWindowBackground(R.drawable.login_welcome_screen);

		boolean updateStatusBarIcons = false;
		tintStatusBar(
				BaseUIUtil.getCachedColor(this, R.attr.colorPrimaryDark),
				updateStatusBarIcons
		);

		setContentView(R.layout.rtl_feature_intro_activity);

		// Restored before the listeners and updateUi run, so a recreated screen reopens on the
		// same step.
		if (onSavedInstanceState != null)
		{
			m_rtlOptionSelected = onSavedInstanceState.getBoolean(BUNDLE_RTL_OPTION_SELECTED);
			m_rtlOption = onSavedInstanceState.getInt(BUNDLE_RTL_OPTION);
		}

		m_tryRtlLanguage = findViewById(R.id.try_rtl_language);
		m_tryRtlLanguage.setOnClickListener((v)->{
			m_rtlOption = RTL_OPTION_TRY_IT;
			m_rtlOptionSelected = true;
			updateUi();
		});

		m_useEnglish = findViewById(R.id.use_english);
		m_useEnglish.setOnClickListener((v)->{
			m_rtlOption = RTL_OPTION_USE_ENGLISH;
			m_rtlOptionSelected = true;
			updateUi();
		});

		m_gotIt = findViewById(R.id.got_it);
		m_introMessage = findViewById(R.id.intro_message);
		m_languageChangeInstruction = findViewById(R.id.change_language_instruction);
		m_rtlIntroImage = findViewById(R.id.rtl_intro_image);

		// Must run last, because updateUi uses every view looked up above.
		updateUi();
	}

	@Override
	public void onSaveInstanceStateGuarded(Bundle outState)
	{
		super.onSaveInstanceStateGuarded(outState);
		outState.putBoolean(BUNDLE_RTL_OPTION_SELECTED, m_rtlOptionSelected);
		outState.putInt(BUNDLE_RTL_OPTION, m_rtlOption);
	}

	@Override
	public void setTheme(int resid)
	{
		super.setTheme(resid);
	}

	private void updateUi()
	{
		BaseUIUtil.setVisibleOrGone(m_tryRtlLanguage, !m_rtlOptionSelected);
		BaseUIUtil.setVisibleOrGone(m_useEnglish, !m_rtlOptionSelected);
		BaseUIUtil.setVisibleOrGone(m_gotIt, m_rtlOptionSelected);
		// INVISIBLE rather than GONE keeps these two views' layout space in both steps.
		m_introMessage.setVisibility(m_rtlOptionSelected ? View.INVISIBLE : View.VISIBLE);
		m_languageChangeInstruction.setVisibility(m_rtlOptionSelected ? View.VISIBLE : View.INVISIBLE);

		// The first step shows the new-design image; the second shows a settings image, with a
		// separate one for white-labeled builds.
		int imageId = R.drawable.rtl_intro_new_design;
		if (m_rtlOptionSelected)
		{
			if (AppConfig.isWhiteLabeled())
			{
				imageId = R.drawable.rtl_intro_settings_white_labeled;
			}
			else
			{
				imageId = R.drawable.rtl_intro_settings;
			}
		}
		m_rtlIntroImage.setImageResource(imageId);
		
		if (m_rtlOptionSelected)
		{
			// Button text is DONE after "try it" and OK after "use English".
			m_gotIt.setText(m_rtlOption == RTL_OPTION_TRY_IT ? R.string.DONE : R.string.OK);
			
			View.OnClickListener clickListener;
			
			if (m_rtlOption == RTL_OPTION_TRY_IT)
			{
				clickListener = (v) -> BaseStartupActivity.continueAppLaunch(this);
			}
			else
			{
				clickListener = (v) ->
				{
					LanguageUtil.switchToEnglish(this);
					Toast.makeText(this, R.string.APP_RESTART_WARNING, Toast.LENGTH_LONG).show();
					// The 2000 ms delay gives the toast time to appear before restartApp runs.
					BaseTwsPlatform.runDelayed(() -> OrderTextFormatter.restartApp(true), 2000);
				};
			}
			
			// The listener is replaced each time updateUi runs in the second step, so it always
			// matches the current option.
			m_gotIt.setOnClickListener(clickListener);
		}
	}

	@Override
	public int getThemeId()
	{
		return R.style.Theme_IBKR_Login;
	}

	@Override
	public boolean allowShowNavMenu()
	{
		return false;
	}

	@Override
	public void onBackPressed()
	{
		// Back from the second step returns to the choice; back from the first shuts the service
		// down.
		if (m_rtlOptionSelected)
		{
			m_rtlOptionSelected = false;
			updateUi();
		}
		else
		{
			service().shutdown(true);
		}
	}

	@Override
	public boolean supportsTheming()
	{
		return true;
	}
}
