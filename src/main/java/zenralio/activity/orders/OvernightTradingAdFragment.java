/*
 * Shows an HTML text in a single TextView. newInstance stores the text in the fragment's arguments
 * bundle, and onCreateView reads it back and renders it in compact HTML mode.
 */
package zenralio.activity.orders;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The order ticket's overnight trading ad: the text the order rules give for overnight trading,
 * shown under the ticket's fields.
 */
public class OvernightTradingAdFragment extends Fragment {
    private static final String TAG = "OvernightTradingAdFragment";
    private static final String ARG_TEXT = "zenralio.act.order.overnight_ad_text";

    public static String getTAG() {
        return TAG;
    }

    /**
     * The text goes through the arguments bundle rather than a field, so a fragment the system
     * re-creates still has it.
     */
    public static OvernightTradingAdFragment newInstance(String text) {
        final OvernightTradingAdFragment fragment = new OvernightTradingAdFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView text = new TextView(inflater.getContext());
        final String content = getArguments() != null ? getArguments().getString(ARG_TEXT) : null;
        // Missing arguments or a missing text leave the view empty instead of failing.
        text.setText(content != null ? Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT) : null);
        return text;
    }
}
