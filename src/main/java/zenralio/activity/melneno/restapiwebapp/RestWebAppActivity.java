/*
 * Activity hosting a web-driven fragment. Right after creation it sets the toolbar title from
 * web-app init data and gives every toolbar leaf navigation, which is BACK by default. The init
 * data is read from the launching Intent's extras the first time it is asked for and kept in a
 * field after that.
 */
package zenralio.activity.melneno.restapiwebapp;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.activity.melneno.WebDrivenFragmentActivity;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.WebHtmlUtil;
import zenralio.shared.web.WebAppParams;

import strings.StringUtils;

/**
 * Sets up the title bar from webapp-provided init data.
 */
public abstract class RestWebAppActivity<U extends WebDrivenFragment>
	extends WebDrivenFragmentActivity<U>
{
	@Override
	public boolean isNavigationRoot()
	{
		return false;
	}
	
	@Override
	public void onCreateGuarded(Bundle savedInstanceState)
	{	
		super.onCreateGuarded(savedInstanceState);
		setupTitle();
	}

	private WebAppParams m_webappInitData;
	
	public void setupTitle()
	{
		WebAppParams initData = webappInitData();
		String initDataTitle = initData != null ? initData.getTitle() : null; 
		
		// A missing or empty title leaves the toolbar's current title untouched. A non-empty one
		// is rendered as HTML, so markup in it is shown styled.
		String title = StringUtils.isNotEmpty(initDataTitle) ? initDataTitle : null;
		if (title != null)
		{
			((TextView)getTwsToolbar().getTitleView()).setText(Html.fromHtml(title));
		}
		for (TwsToolbar toolbar : getTwsToolbars())
		{
			BaseUIUtil.setNavigationType(toolbar, isNavigationRoot(), titleImageForLeaf());
		}
	}
	
	public TwsToolbar.NavDefaultDrawable titleImageForLeaf()
	{
		return TwsToolbar.NavDefaultDrawable.BACK; 
	}

	public WebAppParams webappInitData()
	{
		// Parsed only once. If parsing yields null, the field stays null and parsing is tried
		// again on the next call.
		if (m_webappInitData == null)
		{
			m_webappInitData = WebHtmlUtil.getWebAppUrlData(getIntent().getExtras());
		}
		return m_webappInitData;
	}
}
