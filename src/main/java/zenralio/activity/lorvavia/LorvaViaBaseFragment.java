package zenralio.activity.lorvavia;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import utils.Logger;

/**
 * A page of the device-authenticator screens. Subclasses build their view in onCreateViewGuarded;
 * a failure there is logged and gives an empty page instead of a crash.
 */
public abstract class LorvaViaBaseFragment extends Fragment {

    public abstract View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    public void onSaveInstanceGuarded(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateGuarded(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return onCreateViewGuarded(inflater, container, savedInstanceState);
        } catch (RuntimeException e) {
            Logger.error(getClass().getSimpleName() + ".onCreateView failed", e);
            return new View(inflater.getContext());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveInstanceGuarded(outState);
    }

    /** Shows the HTML text in the view. */
    public static void preprocessHtmlAndSetText(TextView view, CharSequence html) {
        view.setText(html == null ? "" : Html.fromHtml(html.toString(), Html.FROM_HTML_MODE_LEGACY));
    }
}
