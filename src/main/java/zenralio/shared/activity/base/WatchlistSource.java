package zenralio.shared.activity.base;

import java.util.List;

/**
 * Where the watchlists that a per-user config migration looks at come from.
 */
public interface WatchlistSource {

    List getWatchlists();
}
