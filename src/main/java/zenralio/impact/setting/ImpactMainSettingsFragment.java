/*
 * Shows the settings screens as a vertical list and sends a tap on one to where that screen opens.
 * onCreateView gives the list an adapter with this fragment as its host, so taps come back through
 * onSettingSelected, which picks one of three ways to open the chosen screen.
 */
package zenralio.impact.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import impact.settings.ImpactMainSettingsAdapter;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.config.SettingsActivity;
import zenralio.activity.config.SettingsAdapterBase;
import zenralio.app.R;
import zenralio.impact.fyi.ImpactFyiSettingsActivity;
import zenralio.shared.activity.config.SettingScreen;

/**
 * The first page of the settings: the list of settings screens (ImpactMainSettingsAdapter). The
 * notification settings open in their own activity; the other screens open as pages of the
 * settings activity.
 */
public class ImpactMainSettingsFragment extends Fragment implements SettingsAdapterBase.Host {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, so this cast holds only while the layout
        // keeps that root; passing false leaves attaching the view to the fragment.
        final RecyclerView list = (RecyclerView) inflater.inflate(R.layout.impact_main_settings_fragment, container, false);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new ImpactMainSettingsAdapter(this));
        return list;
    }

    @Override
    public void onSettingSelected(SettingsAdapterBase.SettingItem item) {
        final Activity activity = requireActivity();
        // The notifications screen gets its own activity only when the host is a BaseActivity,
        // whose roRwSwitchLogic it takes; under any other host it falls through to the last branch
        // and opens as a settings page.
        if (item.getScreen() == SettingScreen.IMPACT_NOTIFICATIONS && activity instanceof BaseActivity) {
            ImpactFyiSettingsActivity.start(((BaseActivity) activity).roRwSwitchLogic(), activity, null);
        } else if (item.getScreen() == SettingScreen.IMPACT_LENS) {
            // The IMPACT_LENS screen starts whatever intent the service locator's multi-intents
            // give for it.
            activity.startActivity(app.android.ServiceLocator.getMultiIntents().getImpLensSettingStartIntent(activity));
        } else {
            // All remaining screens open as pages of SettingsActivity.
            SettingsActivity.open(activity, item.getScreen());
        }
    }
}
