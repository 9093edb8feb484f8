/*
 * Launches the trading settings screen, a web-driven fragment activity. Static helpers build an
 * Intent whose extras carry an optional preset (conidExchange), an oppIsIm flag and an optional
 * title, then start it through RoRwSwitchLogic2. createFragment hands the extras to
 * TradingSettingsFragment, which reads the preset and flag into its subscription, and
 * onCreateGuarded reads the title.
 */
package zenralio.activity.trades;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.futuredelivery.DeliveryIntentActivity;
import zenralio.activity.melneno.WebDrivenFragmentActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.RoRwSwitchLogic2;
import zenralio.shared.util.BaseUIUtil;

import strings.StringUtils;

public class TradingSettingsActivity extends WebDrivenFragmentActivity<TradingSettingsFragment>
{		
    private static final String DECISION_MAKER_CONID = "DECISION_MAKER";
    
	/**
	 * Reads the CEX and OPIM query parameters. Boolean.parseBoolean is true only for "true",
	 * ignoring case, so a missing or other OPIM value gives false; e.g. ?CEX=abc&OPIM=TRUE yields
	 * preset "abc" with oppIsIm true.
	 */
	public static Intent getStartingIntent(Activity activity, Uri uri) {

		String conidExchange = null;
		boolean oppIsIm = false;
		if (uri != null) {
			conidExchange = uri.getQueryParameter("CEX");
			oppIsIm = Boolean.parseBoolean(uri.getQueryParameter("OPIM"));
		}
		return getStartingIntent(activity, conidExchange, oppIsIm);
	}

	public static void openMainScreen(BaseActivity activity, String title) {
		// A request code of 0 is turned into no request code by startActivity below.
		openMainScreen(activity, 0, title);
	}

	public static void openSpecificTickerPreset(BaseActivity activity, String conidExchange, boolean oppIsIm, int requestCode){
		startActivity(activity, getStartingIntent(activity, conidExchange, oppIsIm), requestCode);
	}

	public static void openMainScreen(BaseActivity activity, int requestCode, String title) {
		
		Intent intent = getStartingIntent(activity, null, false);
		// getStartingIntent returns null only for a null activity; the title is then skipped and
		// the null intent is still passed on.
		if (intent != null) {
			intent.putExtra("zenralio.activity.title", title);
		}
		startActivity(activity, intent, requestCode);
	}

	public static void openSpecificTickerPreset(BaseActivity activity, String conidExchange, boolean oppIsIm, int requestCode, String title) {
		
		Intent intent = getStartingIntent(activity, conidExchange, oppIsIm);
		if (intent != null) {
			intent.putExtra("zenralio.activity.title", title);
		}
		startActivity(activity, intent, requestCode);
	}

    public static void openDecisionMaker(BaseActivity activity, int tab) {
        // The tab value is used as the request code, so tab 0 starts the activity without one.
        startActivity(activity, getStartingIntent(activity, DECISION_MAKER_CONID, false), tab);
    }

    /**
     * Opens DeliveryIntentActivity rather than this screen. The clear-top and single-top flags
     * reuse an existing instance on the back stack. no_collapse is stored as the String "true",
     * not a boolean, so readers must fetch it as a string.
     */
    public static void openDeliveryPage(BaseActivity activity) {
        Intent intent = BaseUIUtil.createIntent(activity, DeliveryIntentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("open_in_root", false);
        intent.putExtra("no_collapse", "true");
        startActivity(activity, intent, 0);
    }
    
	/**
	 * The Bundle is created only when needed: an empty or null preset with oppIsIm false gives an
	 * intent with no extras. A preset of "abc" with true gives both keys.
	 */
	public static Intent getStartingIntent(Activity activity, String conidExchange, boolean oppIsIm) {

       
        if (activity == null) {
            return null;
        }
		Intent intent = new Intent(activity, TradingSettingsActivity.class);
		
        Bundle extras = null;
		if (StringUtils.isNotEmpty(conidExchange)) {
			extras = new Bundle();
			extras.putString("zenralio.activity.conidExchange", conidExchange);
		}
		
		if (oppIsIm) {
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putBoolean("zenralio.activity.trading.settings.oppisim", true);
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
        return intent;
	}
       
    @Override
    public TradingSettingsFragment createFragment()
	{
        TradingSettingsFragment fragment = new TradingSettingsFragment();
        // Forwards the launch extras, or null when there are none, as the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

   
    private static void startActivity(BaseActivity activity, Intent intent, int requestCode) {
        // Maps 0 to null, so 0 always means "no result expected".
        RoRwSwitchLogic2.startActivity(activity, intent, requestCode != 0 ? requestCode : null);
    }
    
    @Override
    public int customTitleLayoutId()
	{
		return R.layout.window_title_nofeedback_back_multiline;
	}

    @Override
    public boolean isNavigationRoot() 
    {
    	return false;	
    }

	@Override
	public void onCreateGuarded(Bundle savedInstanceState) {

		super.onCreateGuarded(savedInstanceState);

		// A title extra wins; otherwise the current title is re-applied.
		if (getIntent().hasExtra("zenralio.activity.title")) {
			setTitle(getIntent().getStringExtra("zenralio.activity.title"));
		} else {
			setTitle(getTitle());
		}
	}
}
