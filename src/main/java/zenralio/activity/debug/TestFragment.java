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
import zenralio.activity.base.PrivateHotkey;
import zenralio.activity.base.ScreenerActions;

/**
 * Debug console tab "Test": the private hotkeys and test actions (response stubs, resets, screener
 * API smoke tests); a tap runs one on the console.
 */
public class TestFragment extends DebugPage {
    @Override
    public String title() {
        return "Test";
    }

    /** The hotkeys the tab lists, in order. */
    public static List<PrivateHotkey> hotkeys() {
        return Arrays.asList(
                new PrivateHotkey("Toggle primary response stub", DebugActions.togglePrimaryStubAction),
                new PrivateHotkey("Toggle secondary response stub", DebugActions.toggleSecondaryStubAction),
                new PrivateHotkey("Reset MTA trade banner", DebugActions.resetTradeAdvAction),
                new PrivateHotkey("Reset post-trade sheet", DebugActions.resetPostTradeAction),
                new PrivateHotkey("Reset Impact trades sheet", DebugActions.resetImpactTradeAction),
                screener("Scanner result", ScreenerActions.scanResultAction),
                screener("Custom selvetro metadata", ScreenerActions.customSelvetroAction),
                screener("Predefined selvetro metadata", ScreenerActions.predefinedSelvetroAction),
                screener("Predefined factors", ScreenerActions.predefinedFactorsAction),
                screener("Factor snapshot", ScreenerActions.factorSnapshotAction),
                screener("Second factor snapshot", ScreenerActions.secondFactorSnapshotAction),
                screener("Parallel HTTP requests", ScreenerActions.httpTestsAction),
                screener("Saved screeners", ScreenerActions.savedSelvetroAction),
                screener("Screener details", ScreenerActions.screenerDetailsAction),
                screener("Save new screener", ScreenerActions.saveNewScreenerAction),
                screener("Save modified screener", ScreenerActions.saveModifiedScreenerAction(false, false)),
                screener("Save modified screener, name cleared", ScreenerActions.saveModifiedScreenerAction(true, false)),
                screener("Save modified screener, long name", ScreenerActions.saveModifiedScreenerAction(false, true)),
                new PrivateHotkey("Delete saved screener", true, ScreenerActions.deleteScreenerAction::run),
                screener("Toggle CQE stub 1", ScreenerActions.firstCqeStubAction),
                screener("Toggle CQE stub 2", ScreenerActions.secondCqeStubAction),
                screener("Toggle CQE stub 3", ScreenerActions.thirdCqeStubAction),
                screener("Toggle CQE stub 4", ScreenerActions.fourthCqeStubAction),
                screener("Toggle CQE stub 5", ScreenerActions.fifthCqeStubAction));
    }

    private static PrivateHotkey screener(String name, ActivityActions.ActivityAction action) {
        return new PrivateHotkey(name, action::run);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ListView list = new ListView(inflater.getContext());
        final List<PrivateHotkey> hotkeys = hotkeys();
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, hotkeys));
        list.setOnItemClickListener((parent, view, position, id) -> hotkeys.get(position).invoke(requireActivity()));
        return list;
    }
}
