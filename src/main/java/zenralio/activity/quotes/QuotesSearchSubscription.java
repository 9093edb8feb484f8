/*
 * A quotes subscription for a fixed, search-built page. Its page tracker is not dynamic and reset
 * does nothing. restoreState refills the current page from a saved Bundle: the name, each
 * contract, and an optional logo prefetch. When a row is invalidated and no non-auxiliary rows
 * remain, a callbacks object that is a predefined or impact predefined fragment is told that all
 * quotes were invalidated.
 */
package zenralio.activity.quotes;

import android.os.Bundle;
import android.os.Parcelable;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.logos.CompanyLogoLoader;

import contract.ContractDetailsBuilder;

import app.contracts.select.ContractSelectedParcelable;

import quotemodel.PageTracker;
import quotemodel.QuoteRow;
import quotemodel.QuotesModel;

import utils.ArrayUtils;

public class QuotesSearchSubscription extends QuotesSubscription {

    public QuotesSearchSubscription(BaseSubscription.SubscriptionKey wrapper, String pageName) {
        super(wrapper, pageName);
    }

    @Override
    public PageTracker createPage(String name) {
        return new PageTracker(name) {
            @Override public void reset() {
            }
            @Override public boolean isDynamic() {
                return false;
            }
        };
    }

    public void restoreState(Bundle s) {
        // Subscribes before the page is rebuilt, and does so even when the bundle is null.
        subscribeIfNeeded();

        QuotesModel currentPage = pageTracker().currentPage();
        if(s != null) {
            String name = s.getString("zenralio.quotes.pageName");
            currentPage.setName(name);
            boolean showLogoInRows = s.getBoolean("zenralio.show_logos");
            Parcelable[] parc = s.getParcelableArray("zenralio.quotes.contracts");
            // A non-null bundle must contain the contracts array, and every element must be a
            // ContractSelectedParcelable.
            for (int i = 0; i < parc.length; i++) {
                final ContractDetailsBuilder c = ((ContractSelectedParcelable) parc[i]).contract();
                if (showLogoInRows) {
                    // Prefetches the small logo for each contract only when the bundle enables
                    // logos in rows.
                    CompanyLogoLoader.getInstance().prefetchLogoForContract(c, CompanyLogoLoader.CompanyLogoType.MARK_SMALL);
                }
                currentPage.addContract(c);
            }
        }
    }


    public static boolean isNotAuxiliary(QuoteRow r) {
        return !r.isAuxiliary();
    }

    /**
     * Notifies the predefined and impact pages once only auxiliary rows are left.
     */
    @Override
    public void onRowInvalidated(QuoteRow row) {
        super.onRowInvalidated(row);
        BaseActivityCallbacks callbacks = callbacks();
        // Runs after the base handling. Rows [aux, aux] leave nothing after the filter, so the
        // fragment is notified; if any non-auxiliary row remains, nothing happens. The impact
        // fragment type is checked first.
        if (ArrayUtils.filter(quoteRows(), r -> isNotAuxiliary((QuoteRow) r)).isEmpty()) {
            if (callbacks instanceof ImpactQuotesPredefinedFragment) {
                ((ImpactQuotesPredefinedFragment) callbacks).onAllQuotesInvalidated();
            } else if (callbacks instanceof QuotesPredefinedFragment) {
                ((QuotesPredefinedFragment) callbacks).onAllQuotesInvalidated();
            }
        }
    }

    @Override
    public String loggerName() {
        return "QuotesSearchSubscription";
    }
    
}
