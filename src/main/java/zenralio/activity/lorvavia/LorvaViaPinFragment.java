/*
 * Builds the PIN page in code from arguments packed by createBundle: a title, an optional message,
 * one hidden PIN field, an error line and a submit button. On submit an empty PIN shows the
 * invalid text. Otherwise the PIN goes to the controller of the enclosing host fragment, together
 * with the request code and the id of the back stack entry that added this page, which
 * backStackEntryId finds in the parent fragment manager.
 */
package zenralio.activity.lorvavia;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import zenralio.app.R;

/**
 * The PIN page of the device-authenticator screens: the PIN typed here goes to the screen's
 * controller as onFragmentResult(request code, back stack entry id of this page, PIN).
 */
public class LorvaViaPinFragment extends LorvaViaBaseFragment {

    static final String REQUEST_CODE = "lorvavia.pin.requestCode";
    static final String INVALID_TEXT = "lorvavia.pin.invalidText";
    static final String TITLE = "lorvavia.pin.title";
    static final String BUTTON_TEXT = "lorvavia.pin.buttonText";
    static final String NUMERIC = "lorvavia.pin.numeric";
    static final String MESSAGE = "lorvavia.pin.message";

    public EditText pinField;
    public TextView errorView;

    public static Bundle createBundle(int requestCode, int invalidTextResId, int titleResId, int buttonTextResId, boolean numeric, String message) {
        Bundle b = new Bundle();
        b.putInt(REQUEST_CODE, requestCode);
        b.putInt(INVALID_TEXT, invalidTextResId);
        b.putInt(TITLE, titleResId);
        b.putInt(BUTTON_TEXT, buttonTextResId);
        b.putBoolean(NUMERIC, numeric);
        b.putString(MESSAGE, message);
        return b;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        page.setPadding(pad, pad, pad, pad);
        // An opaque, clickable page takes touches itself, so they do not reach views behind it in
        // the container.
        page.setBackgroundColor(0xFFFFFFFF);
        page.setClickable(true);

        TextView title = new TextView(inflater.getContext());
        title.setId(R.id.lorvavia_pin_title);
        title.setTextSize(20);
        title.setTextColor(0xFF222222);
        // A title resource of 0 leaves the title empty. The button text and the invalid text below
        // fall back to SUBMIT and INVALID the same way.
        if (args.getInt(TITLE) != 0) {
            title.setText(args.getInt(TITLE));
        }
        page.addView(title);

        String message = args.getString(MESSAGE);
        if (message != null) {
            TextView text = new TextView(inflater.getContext());
            text.setTextColor(0xFF222222);
            text.setText(message);
            page.addView(text);
        }

        pinField = new EditText(inflater.getContext());
        pinField.setId(R.id.lorvavia_pin_field);
        pinField.setHint(R.string.lorvavia_pin_hint);
        // When numeric is set the field uses a hidden number keypad; otherwise it takes hidden
        // free text.
        pinField.setInputType(args.getBoolean(NUMERIC)
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        page.addView(pinField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        errorView = new TextView(inflater.getContext());
        errorView.setId(R.id.lorvavia_pin_error);
        errorView.setTextColor(0xFFC62828);
        errorView.setVisibility(View.GONE);
        page.addView(errorView);

        Button submit = new Button(inflater.getContext());
        submit.setId(R.id.lorvavia_pin_submit);
        submit.setText(args.getInt(BUTTON_TEXT) != 0 ? args.getInt(BUTTON_TEXT) : R.string.SUBMIT);
        submit.setOnClickListener(v -> submit());
        page.addView(submit);
        return page;
    }

    /** An empty PIN shows the page's invalid text; else the PIN goes to the controller. */
    public void submit() {
        // Only surrounding whitespace is removed, so a PIN made of nothing but spaces counts as
        // empty.
        String pin = pinField.getText().toString().trim();
        Bundle args = requireArguments();
        if (pin.isEmpty()) {
            errorView.setText(args.getInt(INVALID_TEXT) != 0 ? args.getInt(INVALID_TEXT) : R.string.INVALID);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // Any earlier error is hidden once a non-empty PIN is sent.
        errorView.setVisibility(View.GONE);
        LorvaViaFragmentController controller = controller();
        if (controller != null) {
            // The back stack entry id travels in the resultCode slot of onFragmentResult.
            controller.onFragmentResult(args.getInt(REQUEST_CODE), backStackEntryId(), pin);
        }
    }

    /** The id of the back stack entry that added this page, or -1. */
    public int backStackEntryId() {
        FragmentManager fm = getParentFragmentManager();
        // The scan runs from the top of the stack, so the newest entry named with this page's tag
        // wins; showPinFragment uses the same string as the fragment tag and the back stack name.
        // A page added without the back stack has no entry and gets -1.
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            FragmentManager.BackStackEntry e = fm.getBackStackEntryAt(i);
            if (e.getName() != null && e.getName().equals(getTag())) {
                return e.getId();
            }
        }
        return -1;
    }

    public LorvaViaFragmentController controller() {
        Fragment parent = getParentFragment();
        // This is null when the parent is not a host fragment, and submit then sends nothing.
        return parent instanceof LorvaViaHostFragment ? ((LorvaViaHostFragment<?, ?>) parent).getController() : null;
    }
}
