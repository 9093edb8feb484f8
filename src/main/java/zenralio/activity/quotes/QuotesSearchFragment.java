/*
 * Quote list fragment for search results. Its subscription is restored from the fragment
 * arguments, and its title comes from the tracker's current page. Clicks on editable rows are held
 * back while the detail tag is set, and tabs are hidden on every resume.
 */
package zenralio.activity.quotes;

import androidx.recyclerview.widget.RecyclerView;

import zenralio.shared.activity.base.BaseSubscription;

import control.AppConfig;

import quotemodel.QuoteRow;

import rows.EditableRow;

public class QuotesSearchFragment extends BaseRegularQuotesFragment<QuotesSearchSubscription> {

    @Override public QuotesSearchSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        // Ignores the passed key and args and builds its own key.
        QuotesSearchSubscription sub = new QuotesSearchSubscription( createSubscriptionKey(), layoutType());
        sub.restoreState( getArguments());
        return sub;
    }

    @Override public String getTitle() {
        return pageTracker().getPageTitle( pageTracker().getCurrentModel());
    }

    @Override public void onListItemClick( int position, RecyclerView.Adapter adapter) {
        EditableRow row = (QuoteRow)((QuotesAdapter)adapter).getRowAt(position);
        if( !AppConfig.getInstance().getRecord().getDetailTag() || !row.isEditable())
            super.onListItemClick( position, adapter);
    }

    @Override public void onResumeGuarded()
    {
        super.onResumeGuarded();
        hideTabs();
    }
}
