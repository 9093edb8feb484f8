package zenralio.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A tab of the debug console whose tools are not part of this build: the page names itself (its
 * tab title) and says so.
 */
public abstract class DebugPage extends Fragment {

    /** The page's tab title. */
    public abstract String title();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final TextView text = new TextView(inflater.getContext());
        final int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(getString(zenralio.app.R.string.settings_debug_page_unavailable, title()));
        return text;
    }

    @Override
    public String toString() {
        return title();
    }
}
