/*
 * Contract-details section view for a REST SSO web app. It keeps no subscription of its own: each
 * lookup asks the contract-details host's subscription for the one tied to this section.
 * Triggering a load sets that subscription's auto-load flag and subscribes it if it is not yet
 * subscribed. The header gets an extra show-more link whose visibility is recomputed on loads and
 * conid updates. Clicking the link opens the section's more URL through the subscription.
 */
package zenralio.activity.melneno.restapiwebapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.activity.contractdetails2.ContractDetailsHost;
import zenralio.activity.contractdetails2.ContractDetailsSection;
import zenralio.app.R;
import zenralio.shared.persistent.PersistentSection;
import zenralio.shared.util.BaseUIUtil;

import control.Record;

import app.contracts2.ContractInfo;

import melneno.WebAppType;

import strings.StringUtils;

public class RestWebAppSectionView extends ContractDetailsSection {
	public final PersistentSection sectionSource;
	
	public RestWebAppSectionView(PersistentSection section, ViewGroup sectionContainer, ContractDetailsHost cdHost, ContractInfo contract, int style)
	{
		super(section.sectionId(), sectionContainer, cdHost, contract, style, section.displayOption());
		this.sectionSource = section;
	}
	
	@Override
	public WebAppType webAppType()
	{
		return WebAppType.RestApi_SSO;
	}
	
	public RestWebAppSectionSubscription createSubscription(PersistentSection section, boolean autoload, Record record)
	{
		return new RestWebAppSectionSubscription(section, autoload, record);
	}

	public RestWebAppSectionSubscription getSectionSubscription()
	{
		// Callers here treat a null result as having no subscription and do nothing.
		return contractDetailsHost().getSubscription().sectionSubscription(sectionSource);
	}
	
	/**************** section events ****************/
	@Override
	public void onConidUpdate(Integer conid)
	{		
		// A null conid hides the link. A non-null one shows it only if the other checks in
		// updateShowMoreLink also pass.
		updateShowMoreLink(conid != null);
	}

	@Override
	public void onData(Object data)
	{
		;
	}

	@Override
	public View createHeader(String headerTitle)
	{
		View root = super.createHeader(headerTitle);
		ViewGroup container = (ViewGroup) root.findViewById(R.id.sectionTitleExtraContainer);
		LayoutInflater inflator = LayoutInflater.from(root.getContext());
		// Inflating with a parent attaches the layout to the container and returns the container,
		// so the lookup below searches inside it.
		View view = inflator.inflate(R.layout.reuters_section_extra_header, container);
		showMoreLink = (TextView) view.findViewById(R.id.show_more_link);
		// Stays hidden until updateShowMoreLink decides otherwise.
		showMoreLink.setVisibility(View.GONE);
		showMoreLink.setOnClickListener(id -> onShowMoreClick(id));
		return root;
	}
	
	@Override
	public void onLoadTriggered(boolean triggerload)
	{		
		super.onLoadTriggered(triggerload);
		RestWebAppSectionSubscription wa = applyAutoLoad(triggerload);
		// Subscribes only when loading is wanted, a subscription exists and it is not yet
		// subscribed. Turning loading off only clears autoLoad and does not unsubscribe.
		if (triggerload && wa != null && !wa.isSubscribed())
			wa.subscribe(true);
		updateShowMoreLink(triggerload);
	}
	
	/* ---------------- "Show More" Link Handling ---------------- */

	public TextView showMoreLink;

	public final void onShowMoreClick(View v)
	{
		RestWebAppSectionSubscription wa = getSectionSubscription();
		if (wa != null)
			wa.openMoreUrl(contractDetailsHost().headerTitle().toString());
	}

	public void refreshSection(boolean forceRefresh)
	{
		// Refreshes only when forced and a web view exists; otherwise nothing happens.
		if (webDrivenView() != null && forceRefresh)
			webDrivenView().webAppProcessor().refresh();
	}

	public final RestWebAppSectionSubscription applyAutoLoad(boolean autoload)
	{
		RestWebAppSectionSubscription wa = getSectionSubscription();
		if (wa != null)
			wa.setAutoLoad(autoload);
		return wa;
	}
	
	public final void updateShowMoreLink(boolean show) {
		RestWebAppSectionSubscription subscription = getSectionSubscription();
		if (subscription != null)
		{
			// Visible only when showing is asked for, the section is expanded, the descriptor has
			// a non-empty more URL and SSO has not failed. With no subscription, the link keeps
			// its current visibility.
			boolean visible = show && isExpanded() && StringUtils.isNotEmpty(sectionSource.descriptor().moreUrl())
					&& subscription.isSsoAllowed();
			BaseUIUtil.setVisibleOrGone(showMoreLink, visible);
		}
	}	
}
