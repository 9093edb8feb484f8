/*
 * Builds a form page in code from its arguments: a title, one text field per hint and a submit
 * button. createBundle packs the title resource, the hint resources and the index from which
 * fields take a hidden numeric PIN, and onCreateViewGuarded reads them back and fills fields. On
 * submit the trimmed values, in hint order, go to the controller of the enclosing
 * LorvaViaFormHostFragment. fields is filled when the view is built, so the view must exist before
 * submit runs.
 */
package zenralio.activity.lorvavia;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenralio.app.R;

/**
 * A form page of the device-authenticator screens: a title, up to three fields and a submit
 * button. The typed values go to the host's controller (LorvaViaFormHostFragment.FormController).
 */
public class LorvaViaFormFragment extends LorvaViaBaseFragment {

    static final String TITLE = "lorvavia.form.title";
    static final String HINTS = "lorvavia.form.hints";
    static final String SECRET = "lorvavia.form.secret";
    /**
     * Field i gets the i-th id here, so at most three hints fit; a fourth hint would index past
     * this array.
     */
    static final int[] FIELD_IDS = {R.id.lorvavia_form_field_1, R.id.lorvavia_form_field_2, R.id.lorvavia_form_field_3};

    public EditText[] fields;

    /** hints: the text resource of each field's hint; secret: from which field on the fields hide what is typed. */
    public static Bundle createBundle(int titleResId, int[] hints, int secretFrom) {
        Bundle b = new Bundle();
        b.putInt(TITLE, titleResId);
        b.putIntArray(HINTS, hints);
        b.putInt(SECRET, secretFrom);
        return b;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // This is 24 dp converted to pixels: at density 2.0 it comes to 48.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        page.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(inflater.getContext());
        title.setTextSize(20);
        title.setTextColor(0xFF222222);
        title.setText(args.getInt(TITLE));
        page.addView(title);
        int[] hints = args.getIntArray(HINTS);
        fields = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            EditText f = new EditText(inflater.getContext());
            f.setId(FIELD_IDS[i]);
            f.setHint(hints[i]);
            // Fields at or after the secret index hide numeric input. With three hints and
            // secretFrom 1, field 0 takes plain text and fields 1 and 2 take a hidden PIN;
            // secretFrom 0 hides every field, and 3 or more hides none.
            f.setInputType(i >= args.getInt(SECRET)
                    ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    : InputType.TYPE_CLASS_TEXT);
            page.addView(f, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            fields[i] = f;
        }
        Button submit = new Button(inflater.getContext());
        submit.setId(R.id.lorvavia_form_submit);
        submit.setText(R.string.SUBMIT);
        submit.setOnClickListener(v -> submit());
        page.addView(submit);
        return page;
    }

    public void submit() {
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = fields[i].getText().toString().trim();
        }
        // The values are dropped when the parent is not a form host, since only that host's
        // controller takes them.
        if (getParentFragment() instanceof LorvaViaFormHostFragment) {
            ((LorvaViaFormHostFragment) getParentFragment()).getController().onFormSubmitted(values);
        }
    }
}
