/*
 * Hosts the debug error screens: the activity supplies its host fragment and rewrites the title's
 * placeholder before the base class builds the content.
 */
package zenralio.activity.debug.lorvavia;

import android.os.Bundle;

import zenralio.activity.lorvavia.LorvaViaActivity;

import html.HtmlUtils;

public class LorvaViaErrorsActivity extends LorvaViaActivity<LorvaViaErrorsHostFragment> {
	
	@Override
	public LorvaViaErrorsHostFragment createHostFragment() {
	 	return new LorvaViaErrorsHostFragment();
	 }
    @Override
    public void onCreateGuarded(Bundle cache) {
       	// fill app in title
		setTitle(HtmlUtils.fillPlaceholder(getTitle().toString(), "${keyApp}"));
	 	super.onCreateGuarded(cache);
    }
}
