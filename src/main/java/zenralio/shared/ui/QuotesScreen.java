/*
 * Lists what a quotes screen supplies beyond QuotesAdapterHolder: its activity, factories for the
 * quotes adapter and the page view holder, and an index lookup for a page identity.
 */
package zenralio.shared.ui;

import android.app.Activity;

import zenralio.shared.ui.PageSwiper.PageControlHolder;
import zenralio.shared.ui.PageSwiper.PageIdentity;

import quotemodel.BaseQuotesAdapter;
import quotemodel.QuotesAdapterHolder;
import quotemodel.QuotesModel;

public interface QuotesScreen extends QuotesAdapterHolder {
    Activity activity();
    BaseQuotesAdapter createQuotesAdapter(QuotesModel quotesModel, boolean flag);
    PageControlHolder createPageViewHolder(BaseQuotesAdapter quotesAdapter);
    int resolveIndex(PageIdentity pageIdentity);
}
