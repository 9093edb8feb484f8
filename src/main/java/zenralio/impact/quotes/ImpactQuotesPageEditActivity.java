package zenralio.impact.quotes;

import zenralio.activity.quotes.edit.QuotesPageEditActivity;

/**
 * The watchlist page editor of the impact UI: the same editor as the classic one.
 */
public class ImpactQuotesPageEditActivity extends QuotesPageEditActivity {
}
