package pb;

import java.util.Map;

/**
 * Answer to a links request: the map of links received, or the reason it failed. Each answer is
 * passed down the chain of names callers implement (onLinksReceived, onLinksLoaded, onLinks and
 * onError, onFailed, onFailure), so a callback overrides whichever one it uses.
 */
public interface LinkCallback {

    default void onLinksReceived(Map links) {
        onLinksLoaded(links);
    }

    default void onLinksLoaded(Map links) {
        onLinks(links);
    }

    default void onLinks(Map links) {
    }

    default void onError(String reason) {
        onFailed(reason);
    }

    default void onFailed(String reason) {
        onFailure(reason);
    }

    default void onFailure(String reason) {
    }

    /** A link picked by the user from a links menu. */
    default void onLinkSelected(String name) {
    }

    /** No link of this type can be shown (the request failed). */
    default void hideLink(String linkType) {
    }

    /** The user's link selections, by link id. */
    default void onLinkData(Map linkSelections) {
    }
}
