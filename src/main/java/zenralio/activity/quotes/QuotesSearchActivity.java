/*
 * Hosts a quotes search page as a secondary screen. The fragment gets the launching intent's
 * extras as arguments, and the title uses the back layout. No options menu, tooltips or search
 * listener are offered, and the navigation button acts as back.
 */
package zenralio.activity.quotes;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import zenralio.app.R;

public class QuotesSearchActivity extends QuotesActivity
{
    @Override public BaseRegularQuotesFragment createFragment()
    {
        QuotesSearchFragment frag = new QuotesSearchFragment();
        frag.setArguments(getIntent().getExtras());
        return frag;
    }

    @Override public int customTitleLayoutId() { return R.layout.window_title_default_back;  }
    @Override public boolean isNavigationRoot() { return false;  }
    @Override public boolean onCreateOptionsMenu(Menu menu) { return false; }

    @Override public boolean supportsTooltips() {
        return false;
    }

    @Override public void onCreateGuarded(Bundle savedInst)
    {
        super.onCreateGuarded(savedInst);
        // Clears the header label's background when the layout has one.
        View shop = findViewById( R.id.header_label);
        if( shop != null)
            shop.setBackgroundDrawable( null);
    }

    @Override public View.OnClickListener getSearchClickListener() { return null; }

    @Override public void onNavMenuClick(View nav) {
        onBackPressed();
    }
}
