package zenralio.activity.exercise;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.brarovia.FieldTags;
import portfolio.PortfolioPosition;
import zalbevio.ZalbeVioType;
import zenralio.activity.portfolio.PortfolioFragment;
import zenralio.activity.portfolio.PortfolioFragmentSubscription;
import zenralio.activity.portfolio.PortfolioQuotesController;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * The option positions the user can exercise (the session's option-exercise portfolio), listed as
 * the portfolio page lists positions. The user's filter (kept in the user's storage, chosen in the
 * page's configuration menu) shows all of them or only those expiring within the user's number of
 * days ("yyyyMMdd" expiries; a position without one is not expiring).
 */
public class OptionExerciseListFragment extends PortfolioFragment implements zenralio.activity.main.RootContainerActivity.RootFragment {

    private List<PortfolioPosition> m_positions = new ArrayList<>();

    {
        // A tap on a position opens its actions sheet.
        setOnPositionClick(position -> OptionExerciseActionsBottomSheetFragment.showOptionExerciseActionSheet(
            getChildFragmentManager(), app.contracts.select.ContractSelectedParcelable.fromPortfolio(position)));
    }

    /** As a root page of the main screen it has the exercise list's title. */
    @Override
    public String getTitle() {
        return app.resources.AndroidResources.getString(control.AppConfig.instance().allowedFeatures().rollPositionEnabled()
            ? R.string.OPTION_EXERCISE_ROLL : R.string.OPTION_EXERCISE);
    }

    @Override
    public PortfolioFragmentSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... extraArguments) {
        return new PortfolioFragmentSubscription(new PortfolioQuotesController(ZalbeVioType.OPTION_EXERCISE), key);
    }

    @Override
    public void onPositionsChanged(List<PortfolioPosition> positions) {
        m_positions = new ArrayList<>(positions);
        super.onPositionsChanged(filter(positions, filter(), expiringInDays()));
    }

    /** The filter's choices; choosing one stores it and shows the list again. */
    public List<PageConfigContext> configItemsList() {
        List<PageConfigContext> items = new ArrayList<>();
        items.add(new PageConfigContext(R.string.OPTION_EXERCISE_FILTER_ALL, PageConfigContext.PageConfigType.ACTION,
                () -> choose(OptionFilter.ALL)));
        items.add(new PageConfigContext(R.string.OPTION_EXERCISE_FILTER_EXPIRING, PageConfigContext.PageConfigType.ACTION,
                () -> choose(OptionFilter.EXPIRING)));
        return items;
    }

    private void choose(OptionFilter filter) {
        UserPersistentStorage storage = UserPersistentStorage.currentStorage();
        if (storage != null) {
            storage.setOptionExerciseFilterId(filter.getId());
        }
        super.onPositionsChanged(filter(m_positions, filter, expiringInDays()));
    }

    /** The user's filter; the default one without a user's storage or for an unknown id. */
    public static OptionFilter filter() {
        UserPersistentStorage storage = UserPersistentStorage.currentStorage();
        String id = storage != null ? storage.getOptionExerciseFilterId() : null;
        for (OptionFilter filter : OptionFilter.values()) {
            if (filter.getId().equals(id)) {
                return filter;
            }
        }
        return OptionFilter.Companion.getDefault();
    }

    private static int expiringInDays() {
        UserPersistentStorage storage = UserPersistentStorage.currentStorage();
        return storage != null ? storage.getOptionExerciseExpiringInDays() : 10;
    }

    /** The positions the filter shows: all, or those expiring from today to the given number of days on. */
    public static List<PortfolioPosition> filter(List<PortfolioPosition> positions, OptionFilter filter, int days) {
        if (filter != OptionFilter.EXPIRING) {
            return positions;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar limit = Calendar.getInstance();
        String today = format.format(limit.getTime());
        limit.add(Calendar.DAY_OF_YEAR, days);
        String last = format.format(limit.getTime());
        List<PortfolioPosition> expiring = new ArrayList<>();
        for (PortfolioPosition position : positions) {
            String expiry = position.field(FieldTags.EXPIRY);
            if (expiry != null && expiry.length() == 8 && expiry.compareTo(today) >= 0 && expiry.compareTo(last) <= 0) {
                expiring.add(position);
            }
        }
        return expiring;
    }

    @Override
    public String loggerName() {
        return "OptionExerciseListFragment";
    }
}
