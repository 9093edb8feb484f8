package zenralio.shared.activity.configmenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that offers page configuration items (the toolbar's page-config menu).
 */
public interface ConfigMenuItems {

    /** The items of the menu; none unless the screen offers some. */
    default List<PageConfigContext> configItemsList() {
        return new ArrayList<>();
    }

    /** The menu icon is shown only when items are present. */
    default boolean configItemsPresent() {
        final List<PageConfigContext> items = configItemsList();
        return items != null && !items.isEmpty();
    }

    /** True when the menu is shown as a bottom sheet rather than a dialog. */
    default boolean supportsBottomSheetConfigMenu() {
        return false;
    }

    /** Called when the page configuration dialog should close. */
    default void dismissPageConfigurationDialog() {
    }
}
