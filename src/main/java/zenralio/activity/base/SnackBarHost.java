package zenralio.activity.base;

import androidx.core.util.Pair;

import ui.BottomSheetContent;

/**
 * An activity surface which can host a #BottomSheetContent
 */
public interface SnackBarHost {
    void showBottomSheet(BottomSheetContent bsData);

    default void showSnackBar(String message, String actionLabel, Pair action) {
        // Shorthand that passes no undo callback and a stayFor of 0.
        showSnackBar(message, actionLabel, action, null, 0);
    }

    void showSnackBar(
        String message,
        String actionLabel,
        Pair action,
        Runnable undo,
        int stayFor
    );

    /**
     * Sets status of allowing/denying rising new Modal Bottom Sheet. If it returns true (default) - new Modal Bottom Sheet can be shown,
     * if returns false - this Bottom Sheet will not be shown.
     *
     * @return status of allowing/denying rising new Modal Bottom Sheet
     */
    default boolean allowToShowBottomSheet(BottomSheetContent uiData) {
        // The default allows every sheet. Override it to refuse particular content.
        return true;
    }
}
