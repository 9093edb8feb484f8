package zenralio.impact.quotes;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.contracts2.SecurityType;
import app.resources.AndroidResources;
import control.Record;
import quotemodel.QuoteRow;
import zenralio.activity.quotes.QuotesAdapter;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.BaseRegularQuotesFragment;
import zenralio.activity.quotes.QuotesSubscription;
import zenralio.app.R;
import zenralio.impact.options.details.ImpactOptionDetailBottomSheetFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.PageSwiper;

/**
 * The watchlist root page in the impact variant of the app: the watchlist pages in the layout that
 * layoutId() names (BaseRegularQuotesFragment). Subclasses (the predefined lists) bring their own subscription type T and key.
 */
public class ImpactQuotesFragment<T extends QuotesSubscription> extends BaseRegularQuotesFragment<T> implements RootContainerActivity.RootFragment {

    @SuppressWarnings("unchecked")
    @Override
    public T createSubscription(BaseSubscription.SubscriptionKey key, Object... extraData) {
        return (T) new QuotesSubscription(key, layoutType());
    }

    @Override
    public String getTitle() {
        return AndroidResources.getString(R.string.WATCHLISTS);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);
        addConfigureToToolbar();
    }

    /** Puts the page's configuration tools into the toolbar; subclasses that show no toolbar tools keep none. */
    public void addConfigureToToolbar() {
    }

    /** Whether the page shares the screen's watchlist key (true) or keys its own list (createSubscriptionKeyImpl). */
    public boolean createSpecificSubscriptionKey() {
        return true;
    }

    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        return createSpecificSubscriptionKey() ? super.createSubscriptionKey()
                : createSubscriptionKeyImpl(getClass().getName(), null, System.identityHashCode(this));
    }

    /** The key of the page's own list: its name under the parent key, told apart by index. */
    public BaseSubscription.SubscriptionKey createSubscriptionKeyImpl(String className, BaseSubscription.SubscriptionKey parentKey, int index) {
        return new BaseSubscription.SubscriptionKey(className, parentKey, index);
    }

    /** A tap on an option's row opens the option's detail sheet; other rows open as on the regular pages. */
    @Override
    public void contractRowClicked(QuoteRow row, QuotesAdapter adapter, int position) {
        Record record = row.getRecord();
        if (record != null && SecurityType.isOptions(SecurityType.fromCode(record.getSecType()))) {
            ImpactOptionDetailBottomSheetFragment.newInstance(record.getConidExch()).show(getChildFragmentManager(), "option_detail");
        } else {
            super.contractRowClicked(row, adapter, position);
        }
    }

    /** A listener of the page's list scrolling (e.g. to load more rows), or null. */
    public RecyclerView.OnScrollListener quotePageScrollListener() {
        return null;
    }

    @Override
    public PageSwiper.PageControlHolder createPageViewHolder(quotemodel.BaseQuotesAdapter adapter) {
        PageSwiper.PageControlHolder holder = super.createPageViewHolder(adapter);
        RecyclerView.OnScrollListener listener = quotePageScrollListener();
        if (listener != null) {
            holder.recyclerView().addOnScrollListener(listener);
        }
        return holder;
    }
}
