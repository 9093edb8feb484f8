/*
 * Start page of a recovery, built in code: a vertical layout holding the text resource from its
 * arguments, then OK and Cancel buttons. A click finds the recovery controller through the parent
 * host fragment and calls onContinue (OK) or onDismiss (Cancel). The fragment needs arguments from
 * createFragment and a LorvaViaHostFragment parent, or requireArguments or the cast fails.
 */
package zenralio.activity.lorvavia.enableuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import zenralio.activity.lorvavia.LorvaViaHostFragment;
import zenralio.app.R;

/** The start page of a recovery: why it is needed, with continue and cancel. */
public class LorvaViaStartRecoveryFragment extends Fragment {

    public static final String TAG = "LorvaViaStartRecoveryFragment";
    static final String TEXT = "textResId";

    public static LorvaViaStartRecoveryFragment createFragment(int textResId) {
        LorvaViaStartRecoveryFragment f = new LorvaViaStartRecoveryFragment();
        Bundle args = new Bundle();
        args.putInt(TEXT, textResId);
        f.setArguments(args);
        return f;
    }

    /**
     * Looked up on each click rather than stored, so the click reaches whatever controller the
     * parent host holds at that moment.
     */
    LorvaViaRecoveryController controller() {
        return (LorvaViaRecoveryController) ((LorvaViaHostFragment<?, ?>) getParentFragment()).getController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(inflater.getContext());
        // The int is used as a string resource id, as stored by createFragment.
        text.setText(requireArguments().getInt(TEXT));
        root.addView(text);
        Button ok = new Button(inflater.getContext());
        ok.setText(R.string.OK);
        ok.setOnClickListener(v -> controller().onContinue());
        root.addView(ok);
        Button cancel = new Button(inflater.getContext());
        cancel.setText(R.string.CANCEL);
        cancel.setOnClickListener(v -> controller().onDismiss());
        root.addView(cancel);
        return root;
    }
}
