/*
 * Lists private debug hotkeys and test actions in a plain ListView, where a tap runs the chosen
 * one against the hosting activity. hotkeys() builds a new list on each call. Most entries wrap an
 * ActivityAction through action(); the DebugActions entries and the screener delete entry build
 * PrivateHotkey directly.
 */
package zenralio.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

import zenralio.activity.base.ActivityActions;
import zenralio.activity.base.DebugActions;
import zenralio.activity.base.DebugHotKeys;
import zenralio.activity.base.PrivateHotkey;
import zenralio.activity.base.ScreenerActions;

/**
 * Debug console tab "Test": the private hotkeys and test actions (response stubs, resets, CQE
 * switches, the order submit interceptor, screener
 * API smoke tests); a tap runs one on the console.
 */
public class TestFragment extends DebugPage {
    @Override
    public String title() {
        // Also serves as the item label, through DebugPage.toString().
        return "Test";
    }

    /** The hotkeys the tab lists, in order. */
    public static List<PrivateHotkey> hotkeys() {
        // The list order is the on-screen order. Arrays.asList returns a fixed-size list, so
        // entries cannot be added or removed at runtime. The three "Save modified screener"
        // entries differ only in the argument pair passed to saveModifiedScreenerAction.
        return Arrays.asList(
                new PrivateHotkey("Toggle primary response stub", DebugActions.togglePrimaryStubAction),
                new PrivateHotkey("Toggle secondary response stub", DebugActions.toggleSecondaryStubAction),
                new PrivateHotkey("Reset MTA trade banner", DebugActions.resetTradeAdvAction),
                new PrivateHotkey("Reset post-trade sheet", DebugActions.resetPostTradeAction),
                new PrivateHotkey("Reset Impact trades sheet", DebugActions.resetImpactTradeAction),
                action("Scanner result", ScreenerActions.scanResultAction),
                action("Custom selvetro metadata", ScreenerActions.customSelvetroAction),
                action("Predefined selvetro metadata", ScreenerActions.predefinedSelvetroAction),
                action("Predefined factors", ScreenerActions.predefinedFactorsAction),
                action("Factor snapshot", ScreenerActions.factorSnapshotAction),
                action("Second factor snapshot", ScreenerActions.secondFactorSnapshotAction),
                action("Parallel HTTP requests", ScreenerActions.httpTestsAction),
                action("Saved screeners", ScreenerActions.savedSelvetroAction),
                action("Screener details", ScreenerActions.screenerDetailsAction),
                action("Save new screener", ScreenerActions.saveNewScreenerAction),
                action("Save modified screener", ScreenerActions.saveModifiedScreenerAction(false, false)),
                action("Save modified screener, name cleared", ScreenerActions.saveModifiedScreenerAction(true, false)),
                action("Save modified screener, long name", ScreenerActions.saveModifiedScreenerAction(false, true)),
                new PrivateHotkey("Delete saved screener", true, ScreenerActions.deleteScreenerAction::run),
                action("Toggle CQE stub 1", ScreenerActions.firstCqeStubAction),
                action("Toggle CQE stub 2", ScreenerActions.secondCqeStubAction),
                action("Toggle CQE stub 3", ScreenerActions.thirdCqeStubAction),
                action("Toggle CQE stub 4", ScreenerActions.fourthCqeStubAction),
                action("Toggle CQE stub 5", ScreenerActions.fifthCqeStubAction),
                action("Force CQE response with message", DebugHotKeys.resetCqeTaskAction),
                action("Reset login messages time", DebugHotKeys.resetLoginMessagesAction),
                action("Force CQE response with tasks", DebugHotKeys.forcePendingTasksAction),
                action("Override CQE link", DebugHotKeys.overrideCqeLinkAction),
                action("Toggle CQE response debug stub", DebugHotKeys.toggleCqeSimulationAction),
                action("Use CQE mock services", DebugHotKeys.clearCqeCacheAction),
                action("Liquidation explanation", DebugHotKeys.toggleBlockingAction),
                action("Intercept next order submit response", DebugHotKeys.addOrderInterceptorAction),
                action("CQE cache time 30 s", DebugHotKeys.setCqeCacheTimeAction),
                action("Reset pending tasks success time", DebugHotKeys.resetPendingTasksSuccessAction),
                action("Toggle web app CQE invalidate simulation", DebugHotKeys.showLogoutAction));
    }

    /**
     * The bound method reference takes the action object when the list is built, so a null action
     * throws NullPointerException at that point, not on tap.
     */
    private static PrivateHotkey action(String name, ActivityActions.ActivityAction action) {
        return new PrivateHotkey(name, action::run);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built in code, without a layout resource.
        final ListView list = new ListView(inflater.getContext());
        // The same list instance feeds the adapter and the click lookup, so a tapped position
        // always maps to the hotkey shown there.
        final List<PrivateHotkey> hotkeys = hotkeys();
        // ArrayAdapter with simple_list_item_1 shows each hotkey's toString().
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, hotkeys));
        // requireActivity() throws IllegalStateException if a tap arrives while the fragment is
        // detached.
        list.setOnItemClickListener((parent, view, position, id) -> hotkeys.get(position).invoke(requireActivity()));
        return list;
    }
}
