package zenralio.shared.ui;

import android.app.Activity;

import zenralio.shared.ui.PageControlHolder;
import zenralio.shared.ui.PageIdentity;

import quotes.QuotesAdapter;
import quotes.QuotesAdapterHolder;
import quotes.QuotesModel;

/**
 * Contract for a screen that hosts quotes. It is also a QuotesAdapterHolder.
 */
public interface QuotesScreen extends QuotesAdapterHolder {
    Activity activity();
    QuotesAdapter createQuotesAdapter(QuotesModel quotesModel, boolean flag);
    PageControlHolder createPageViewHolder(QuotesAdapter quotesAdapter);
    int resolveIndex(PageIdentity pageIdentity);
}
