/*
 * Builds the crypto introduction dialog: a close button, an optional company-name header, the
 * supported-coins text, a watchlist promotion and a learn-more link fetched from the server.
 * Navigation goes through the host activity only when it implements IHomePageNavigationActivity;
 * resuming switches the host to its home page, while closing the dialog or following the link
 * switches it back. The learn-more text is made visible and clickable only after the link request
 * returns a matching link, and that work is done on the UI thread.
 */
package zenralio.activity.crypto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import zenralio.shared.app.AppContext;
import zenralio.shared.msg.FeatureIntroDialogFragment;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;
import control.ControlManager;

import app.resources.AndroidResources;

import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import java.util.Map;

import pb.LinkCallback;
import pb.LinkInfo;
import pb.LinkTypes;

import utils.Logger;

/**
 * A dialog fragment to present the crypto introduction screen.
 */
public class CryptoIntroDialogFragment extends FeatureIntroDialogFragment{
	
	@Override
	public String logPrefix() {
		return "CryptoIntroDialogFragment";
	}
	
	@Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout is not attached to the container.
		View view =  inflater.inflate(LayoutIds.crypto_intro_dialog, null);
		// Captured once so the click handlers and the link callback use this activity even if they
		// run later.
		final FragmentActivity activity = getActivity();

		view.findViewById( ViewIds.close_button ).setOnClickListener( v -> {
			dismiss();
			// The dialog is dismissed first; a host that cannot navigate simply gets no switch
			// back.
			if (activity instanceof IHomePageNavigationActivity) {
				((IHomePageNavigationActivity)activity).switchFragmentBack();
			}				 
		});
		
		// When the company name is shown it takes the place of the default header.
		if(AppConfig.showCompanyName()) {
			TextView companyNameTV = (TextView) view.findViewById(ViewIds.company_name);
			companyNameTV.setVisibility(View.VISIBLE);
			companyNameTV.setText(AppConfig.companyName());
			view.findViewById(ViewIds.default_header).setVisibility(View.GONE);				
		}
		TextView tvInfoSupportedCoins = (TextView) view.findViewById( ViewIds.info_supported_coins );
		// The literal text ${companyNameShort} is passed as the argument to the supported-coins
		// string.
		tvInfoSupportedCoins.setText(
				AndroidResources.getStringWithArgs(StringIds.crypto_supported_coins_info,
						"${companyNameShort}"));
		
		final View traderWorkstationPromo = view.findViewById( ViewIds.trader_workstation_promo );
		if (AppContext.instance().isCryptoWatchlistSupported()) {
			traderWorkstationPromo.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the promotion but keeps its layout space; the click handler below is
			// attached in both cases.
			traderWorkstationPromo.setVisibility(View.INVISIBLE);
		}
		
		traderWorkstationPromo.setOnClickListener( v -> {
			dismiss();
			if (activity instanceof IHomePageNavigationActivity) {
				IHomePageNavigationActivity homePage = (IHomePageNavigationActivity)activity;
				homePage.scrollToHomePageSection(IHomePageNavigationActivity.HomepageSection.CryptoWatchlist);
			}
		});

		TextView learnMore = view.findViewById(ViewIds.learn_more);
		// A failed request is only logged, leaving the learn-more view as the layout defines it.
		ControlManager.instance().requestLinks(LinkTypes.LEARN_MORE_CRYPTO, new LinkCallback() {
			@Override
			public void onFailure(String errorMessage) {
				Logger.warn("CryptoIntroDialogFragment: could not get learn_more_crypto link from server, reason: " + errorMessage);
			}

			@Override
			public void onLinksReceived(Map data) {
				// View changes are run through runOnUiThread since this callback is not itself
				// tied to the UI thread.
				BaseUIUtil.runOnUiThread(()->{
					LinkInfo learnMoreLink = ControlManager.findLink(LinkTypes.LEARN_MORE_CRYPTO, data);
					// With no matching link in the reply, the learn-more view is left unchanged
					// and gets no click handler.
					if (learnMoreLink != null){
						final String url = learnMoreLink.url();
						learnMore.setVisibility(View.VISIBLE);
						learnMore.setOnClickListener(view -> {
								openLink(activity, url, view);
						});
					}
				});
			}
		});
		return view;
    }

	/**
	 * Switches the host back from its home page before opening the URL through AppContext.
	 */
	private static void openLink(final FragmentActivity activity, String url, View view) {
		if (activity instanceof IHomePageNavigationActivity) {
			IHomePageNavigationActivity homePage = (IHomePageNavigationActivity) activity;
			homePage.switchFragmentBack();
		}
		AppContext.instance().openUrl(url);

	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		// Each resume switches a navigating host to its home page, undone by switchFragmentBack
		// when the dialog is closed or the link is opened.
		if (activity instanceof IHomePageNavigationActivity) {
			IHomePageNavigationActivity homePage = (IHomePageNavigationActivity) activity;
			homePage.switchFragmentToHomePage();
		}
	}

	@Override
	public String tag()
	{
		return "CryptoIntroDialogFragment";
	}
}
