/*
 * Gives the activity, the items to inject, and a pending id that blocks injection.
 */
package zenralio.shared.web;

import android.app.Activity;

import java.util.List;

public interface WebInjectionSource {
    Activity getActivity();
    List getAvailableItems();
    Integer getPendingId();
}
