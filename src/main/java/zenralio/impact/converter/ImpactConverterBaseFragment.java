/*
 * Abstract base for converter screen fragments: each subclass reports which step of the flow it is
 * (FROM, TO, CONVERT or POST), its title and its toolbar behavior, and reloads its data when
 * refreshData is called.
 */
package zenralio.impact.converter;

import zenralio.activity.base.BaseFragment;
import zenralio.activity.base.BaseFragmentActivity;
import zenralio.shared.activity.base.BaseSubscription;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public abstract class ImpactConverterBaseFragment extends BaseFragment<BaseSubscription> {
    public enum Type {
        FROM, TO, CONVERT, POST;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<Type> getEntries() {
            return ENTRIES;
        }
    }

    public abstract ImpactConverterBaseFragment.Type type();

    public abstract String title();

    public abstract BaseFragmentActivity.ToolbarBehavior toolbarBehavior();

    /**
     * Returns null unless a subclass overrides it, so callers must handle a missing value.
     */
    public Boolean toolbarExpanded() {
        return null;
    }

    public abstract void refreshData();
}
