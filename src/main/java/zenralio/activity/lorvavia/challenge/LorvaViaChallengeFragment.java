/*
 * Builds the challenge page in code from a mode and two flags. The page has a name plate and the
 * enable-user, change-PIN and change-device buttons. The challenge field, its error line and the
 * response view appear only in PIN_AND_CHALLENGE mode, the auth code field only with several
 * second factors, and the read-only button only when it is allowed. Every click goes to the
 * listener when one is set. The host pushes state in through firstUser and setPasscode, which keep
 * their values in fields and reapply them when the view is built, so they may be called before the
 * view exists.
 */
package zenralio.activity.lorvavia.challenge;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zenralio.activity.lorvavia.LorvaViaBaseFragment;
import zenralio.app.R;
import values.Amount;

/**
 * The challenge page: the name plate, the challenge the user types (when the mode asks for it),
 * the response computed for it, and the ways out (read-only login, enable user, change PIN, change
 * device, a code of another second-factor device).
 */
public class LorvaViaChallengeFragment extends LorvaViaBaseFragment {

    /**
     * These are the argument keys; the mode is stored by its enum name and read back by mode().
     */
    static final String MODE = "lorvavia.challenge.mode";
    static final String MULTIPLE_FACTORS = "lorvavia.challenge.multipleFactors";
    static final String READ_ONLY_ALLOWED = "lorvavia.challenge.readOnlyAllowed";

    /** What the user does on the page. */
    public interface OnLorvaViaChallengeFragmentListener {
        void onPasscodeSubmitted(String passcode);

        void onAuthCodeSubmit(String authCode);

        void onEnterReadOnlyClicked();

        void onEnableUserClicked();

        void onChangePinClicked();

        void onChangeDevice();

        void onNamePlateClick();
    }

    /**
     * The listener is null until it is set, and clicks are ignored until then.
     */
    public OnLorvaViaChallengeFragmentListener listener;
    public TextView namePlate;
    public EditText challengeField;
    public TextView challengeError;
    public TextView passcodeView;
    public EditText authCodeField;
    public Button enableUserButton;
    /**
     * These values are kept so that the view, when it is built, shows what was set before it
     * existed.
     */
    public boolean firstUser;
    public String passcode;

    public static Bundle createBundle(LorvaViaChallengeMode mode, boolean multipleSecondFactors, boolean readOnlyAllowed) {
        Bundle b = new Bundle();
        b.putString(MODE, mode.name());
        b.putBoolean(MULTIPLE_FACTORS, multipleSecondFactors);
        b.putBoolean(READ_ONLY_ALLOWED, readOnlyAllowed);
        return b;
    }

    public void setOnLorvaViaChallengeFragmentListener(OnLorvaViaChallengeFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * valueOf throws when the MODE argument is missing or names no constant, so the fragment needs
     * arguments from createBundle.
     */
    public LorvaViaChallengeMode mode() {
        return LorvaViaChallengeMode.valueOf(requireArguments().getString(MODE));
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LorvaViaChallengeMode mode = mode();
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        page.setPadding(pad, pad, pad, pad);
        scroll.addView(page);

        namePlate = text(page, R.id.lorvavia_name_plate, 22);
        // A new IbKeyManager is asked for the user; when there is none, the plate shows the
        // enable-user text.
        String user = new manager.IbKeyManager().getUser();
        namePlate.setText(user != null ? user : getString(R.string.lorvavia_enable_user));
        namePlate.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNamePlateClick();
            }
        });

        // Only this mode creates the challenge views. In other modes they stay null, and the
        // methods below skip them.
        if (mode == LorvaViaChallengeMode.PIN_AND_CHALLENGE) {
            challengeField = new EditText(inflater.getContext());
            challengeField.setId(R.id.lorvavia_challenge_field);
            challengeField.setHint(R.string.lorvavia_challenge_hint);
            challengeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            page.addView(challengeField);
            challengeError = text(page, R.id.lorvavia_challenge_error, 14);
            challengeError.setTextColor(0xFFC62828);
            challengeError.setVisibility(View.GONE);
            button(page, R.id.lorvavia_challenge_submit, R.string.SUBMIT, () -> {
                if (listener != null) {
                    // onPasscodeSubmitted receives the trimmed challenge text, not a passcode.
                    listener.onPasscodeSubmitted(challengeField.getText().toString().trim());
                }
            });
            passcodeView = text(page, R.id.lorvavia_passcode, 28);
            passcodeView.setVisibility(View.GONE);
        }

        // With several second factors the user can instead type a code from another device and
        // send it through onAuthCodeSubmit.
        if (args.getBoolean(MULTIPLE_FACTORS)) {
            authCodeField = new EditText(inflater.getContext());
            authCodeField.setInputType(InputType.TYPE_CLASS_NUMBER);
            page.addView(authCodeField);
            button(page, View.NO_ID, R.string.SUBMIT, () -> {
                if (listener != null) {
                    listener.onAuthCodeSubmit(authCodeField.getText().toString().trim());
                }
            });
        }
        if (args.getBoolean(READ_ONLY_ALLOWED)) {
            button(page, R.id.lorvavia_read_only, R.string.lorvavia_enter_read_only, () -> {
                if (listener != null) {
                    listener.onEnterReadOnlyClicked();
                }
            });
        }
        enableUserButton = button(page, R.id.lorvavia_enable_user, R.string.lorvavia_enable_user, () -> {
            if (listener != null) {
                listener.onEnableUserClicked();
            }
        });
        // The button follows the firstUser value that was stored before the view was built.
        enableUserButton.setVisibility(firstUser ? View.VISIBLE : View.GONE);
        button(page, R.id.lorvavia_change_pin, R.string.lorvavia_change_pin, () -> {
            if (listener != null) {
                listener.onChangePinClicked();
            }
        });
        button(page, R.id.lorvavia_change_device, R.string.lorvavia_change_device, () -> {
            if (listener != null) {
                listener.onChangeDevice();
            }
        });
        // This reapplies a response that was set before the view existed or kept across a rebuild
        // of the view.
        if (passcode != null) {
            setPasscode(passcode);
        }
        return scroll;
    }

    /** Shows "enable user" while no user is enabled on this device. */
    public void firstUser(boolean isFirstUser) {
        firstUser = isFirstUser;
        if (enableUserButton != null) {
            enableUserButton.setVisibility(isFirstUser ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows what is wrong with the typed challenge; NULL_TEXT hides it. */
    public void challengeValidity(Amount validity) {
        if (challengeError == null) {
            return;
        }
        // A validity with text shows its text resource in red; a null validity, or one without
        // text, hides the line. Before the view exists, or outside PIN_AND_CHALLENGE mode, the
        // call does nothing and the value is not kept.
        if (validity != null && validity.hasText()) {
            challengeError.setText(validity.textResId);
            challengeError.setVisibility(View.VISIBLE);
        } else {
            challengeError.setVisibility(View.GONE);
        }
    }

    /** Shows the response computed for the challenge. */
    public void setPasscode(String passcode) {
        // The value is stored first so it survives until the view exists; without a response view,
        // as in other modes, it is only stored.
        this.passcode = passcode;
        if (passcodeView != null) {
            passcodeView.setText(passcode);
            passcodeView.setVisibility(View.VISIBLE);
        }
    }

    /** Forgets the response shown (the user leaves for another page). */
    public void clearPasscode() {
        // Clearing the field as well stops onCreateViewGuarded from showing the old response
        // again.
        passcode = null;
        if (passcodeView != null) {
            passcodeView.setText("");
            passcodeView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a dark text view with the given id; the size is in sp.
     */
    private TextView text(LinearLayout page, int id, int sizeSp) {
        TextView v = new TextView(page.getContext());
        v.setId(id);
        v.setTextSize(sizeSp);
        v.setTextColor(0xFF222222);
        page.addView(v);
        return v;
    }

    private Button button(LinearLayout page, int id, int textResId, Runnable onClick) {
        Button b = new Button(page.getContext());
        b.setId(id);
        b.setText(textResId);
        b.setOnClickListener(v -> onClick.run());
        page.addView(b);
        return b;
    }
}
