package app.android;

import android.os.Bundle;

import zenralio.shared.ui.TwsBottomSheetDialogFragment;

/**
 * Factory interface for creating bottom sheet dialog instances.
 */
public interface BottomSheetFactory {
    /**
     * Reached through ServiceLocator.getBottomSheetFactory, which calls
     * services.getConnectionFactory.
     */
    TwsBottomSheetDialogFragment createSheet(Bundle arguments);
}
