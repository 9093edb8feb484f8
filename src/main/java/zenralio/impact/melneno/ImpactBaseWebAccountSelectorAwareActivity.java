/*
 * Base activity for web-app screens that carry an account selector. It reads the web-app
 * parameters from the intent extras once, caches them, and uses their display rules at two points.
 * In onCreateGuarded the rules can switch the root container to the IMPACT type before the base
 * creation runs. In setupHeader they can highlight the nav item on every toolbar. The title and
 * toolbar behaviors come from the hosted container fragment, and the app bar height is reset to
 * the standard action bar height.
 */
package zenralio.impact.melneno;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.melneno.restapiwebapp.BaseLeafWebActivityAccountSelectorAware;
import zenralio.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;
import zenralio.app.R;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.util.WebHtmlUtil;
import zenralio.shared.web.WebAppOption;
import zenralio.shared.web.WebAppParams;

import app.resources.AndroidResources;

import java.util.List;

import listener.ClickIgnoreWhilePendingListener;

public abstract class ImpactBaseWebAccountSelectorAwareActivity<Frag extends BaseContainerForWebAppWithAccountSelector>
extends BaseLeafWebActivityAccountSelectorAware<Frag>
{
	/**
	 * Cache filled by webappInitData; while it stays null, each call reads the extras again.
	 */
	private WebAppParams m_webappInitData;

	@Override
	public int customTitleLayoutId()
	{
		return R.layout.impact_window_title_account_chooser;
	}

	@Override
	public void onCreateGuarded(Bundle savedInstanceState)
	{
		WebAppParams webAppParams = webappInitData();

		if (webAppParams != null)
		{
			List<String> displayFlags = webAppParams.getDisplayRules();
			if(displayFlags != null)
			{
				// The container type changes only when display rules exist and mark an impact
				// container; otherwise the inherited default remains.
				if (ClickIgnoreWhilePendingListener.isImpactContainer(displayFlags))
					setRootContainerType(BaseActivity.ContainerType.IMPACT);
			}
		}

		// The super call comes after the container type is chosen, so base creation runs with the
		// type already set.
		super.onCreateGuarded(savedInstanceState);
	}

	@Override
	public void setupHeader()
	{
		WebAppParams webAppParams = webappInitData();

		if (webAppParams != null)
		{
			List<String> displayFlags = webAppParams.getDisplayRules();

			// The highlight applies to every toolbar, not only the primary one.
			if(WebAppOption.containsFlag(WebAppOption.highlightNavItem, displayFlags))
			{
				for(TwsToolbar v : getTwsToolbars())
					v.highlightNavItem();
			}
		}

		// The fragment may not exist yet; then the title and behaviors are left as they are.
		BaseContainerForWebAppWithAccountSelector cont = (BaseContainerForWebAppWithAccountSelector)fragment();

		if(cont != null)
		{
			setTitle(cont.getTitle(), cont.getTitleView());
			setBehaviors(cont.toolbarBehavior(), true);
		}

		View appBar = getTwsToolbar();

		if(appBar != null)
		{
			ViewGroup.LayoutParams appBarLayoutParams = appBar.getLayoutParams();

			if (appBarLayoutParams != null) // shrink the custom title bar height to default size
				appBarLayoutParams.height = AndroidResources.getDimensionPixels( R.dimen.abc_action_bar_default_height_material );
		}
	}

	public WebAppParams webappInitData()
	{
		// Lazy read: the extras are parsed on the first call, and later calls reuse the parsed
		// params.
		if (m_webappInitData == null)
			m_webappInitData = WebHtmlUtil.getWebAppUrlData(getIntent().getExtras());

		return m_webappInitData;
	}
}
