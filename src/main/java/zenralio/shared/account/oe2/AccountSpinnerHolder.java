package zenralio.shared.account.oe2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import zenralio.shared.ui.component.AccountChoicerView;

/**
 * Binds the account spinners of one toolbar (the account chooser panels in it) to the session's
 * accounts while a page shows: they follow the accounts and the current account until destroy()
 * releases them, e.g. when the page goes to the background.
 */
public class AccountSpinnerHolder {
    public final Activity activity;
    private final List<AccountChoicerView> m_spinners = new ArrayList<>();

    public AccountSpinnerHolder(Activity activity, View toolbar) {
        this.activity = activity;
        collect(toolbar, m_spinners);
        for (AccountChoicerView spinner : m_spinners) {
            spinner.onResume();
        }
    }

    private static void collect(View view, List<AccountChoicerView> out) {
        if (view instanceof AccountChoicerView) {
            out.add((AccountChoicerView) view);
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Stops the spinners from following the session's accounts. */
    public void destroy() {
        for (AccountChoicerView spinner : m_spinners) {
            spinner.onPause();
        }
        m_spinners.clear();
    }
}
