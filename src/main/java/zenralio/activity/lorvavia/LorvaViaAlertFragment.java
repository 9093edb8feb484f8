/*
 * Builds a message page in code from the arguments Bundle that createFragmentBundle fills: an
 * optional image, an optional title, an HTML text and up to two buttons. onCreateViewGuarded reads
 * each key and adds a view only when its value is set. A click on either button first goes to
 * buttonListener with the page's id, then reports the page as dismissed to alertListener. The two
 * listeners are set on their own and each may be null.
 */
package zenralio.activity.lorvavia;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import zenralio.app.R;

/**
 * A message page of the device-authenticator screens: an image, a title, a text and up to two
 * buttons. The buttons go to the button listener; the positive one also dismisses the page for the
 * screen's controller (alert listener).
 */
public class LorvaViaAlertFragment extends LorvaViaBaseFragment {

    public static final String TAG = "alert";

    /**
     * Argument keys that createFragmentBundle writes and onCreateViewGuarded and alertId read
     * back.
     */
    static final String ID = "lorvavia.alert.id";
    static final String TITLE = "lorvavia.alert.title";
    static final String TEXT = "lorvavia.alert.text";
    static final String IMAGE = "lorvavia.alert.image";
    static final String POSITIVE = "lorvavia.alert.positive";
    static final String NEGATIVE = "lorvavia.alert.negative";

    /** The buttons of the page. */
    public interface LorvaViaAlertFragmentListener {
        void onNegativeButtonClicked(int id);

        void onPositiveButtonClicked(int id);
    }

    /** The screen's controller: a link of the text was clicked, or the page was dismissed. */
    public interface AlertListener {
        void onAlertLinkClicked(int link_id);

        void onAlertDismissed(int link_id);
    }

    /**
     * Both listeners may stay null; each click checks them before calling.
     */
    public LorvaViaAlertFragmentListener buttonListener;
    public AlertListener alertListener;

    @DrawableRes
    public static int warningImage() {
        return R.drawable.lorvavia_warning;
    }

    /**
     * A zero imageId or button message id, or a null title, leaves that part off the page; for
     * example, a negativeBtnMsgId of 0 gives a page with only the positive button.
     */
    public static Bundle createFragmentBundle(int id, String title, String text, @DrawableRes int imageId,
                                              @StringRes int positiveBtnMsgId, @StringRes int negativeBtnMsgId) {
        Bundle b = new Bundle();
        b.putInt(ID, id);
        b.putString(TITLE, title);
        b.putString(TEXT, text);
        b.putInt(IMAGE, imageId);
        b.putInt(POSITIVE, positiveBtnMsgId);
        b.putInt(NEGATIVE, negativeBtnMsgId);
        return b;
    }

    public void setOnLorvaViaAlertFragmentListener(LorvaViaAlertFragmentListener listener) {
        buttonListener = listener;
    }

    /**
     * Overloads are picked by the listener's type; setting one listener leaves the other as it
     * was.
     */
    public void setOnLorvaViaAlertFragmentListener(AlertListener listener) {
        alertListener = listener;
    }

    /**
     * Read on each click, so the id follows the current arguments; 0 when there are no arguments
     * or no id in them.
     */
    public int alertId() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ID) : 0;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the empty Bundle yields 0 and null for every key, so the page shows
        // only an empty text.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        // 24 dp in pixels: at density 2.0 this is 48 px, and the cast drops any fraction.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        page.setPadding(pad, pad, pad, pad);
        page.setBackgroundColor(0xFFFFFFFF);
        // A clickable page takes the touches itself, so they do not reach views behind it.
        page.setClickable(true);

        if (args.getInt(IMAGE) != 0) {
            ImageView image = new ImageView(inflater.getContext());
            image.setId(R.id.lorvavia_alert_image);
            image.setImageResource(args.getInt(IMAGE));
            page.addView(image);
        }
        if (args.getString(TITLE) != null) {
            TextView title = new TextView(inflater.getContext());
            title.setId(R.id.lorvavia_alert_title);
            title.setTextSize(20);
            title.setTextColor(0xFF222222);
            title.setText(args.getString(TITLE));
            page.addView(title);
        }
        TextView text = new TextView(inflater.getContext());
        text.setId(R.id.lorvavia_alert_text);
        text.setTextColor(0xFF222222);
        // The text view is always added; a null text shows as an empty string.
        preprocessHtmlAndSetText(text, args.getString(TEXT));
        page.addView(text);

        if (args.getInt(POSITIVE) != 0) {
            Button positive = new Button(inflater.getContext());
            positive.setId(R.id.lorvavia_alert_positive);
            positive.setText(args.getInt(POSITIVE));
            // The order is fixed: the button callback runs before the dismiss report, and both get
            // the same id.
            positive.setOnClickListener(v -> {
                if (buttonListener != null) {
                    buttonListener.onPositiveButtonClicked(alertId());
                }
                if (alertListener != null) {
                    alertListener.onAlertDismissed(alertId());
                }
            });
            page.addView(positive);
        }
        if (args.getInt(NEGATIVE) != 0) {
            Button negative = new Button(inflater.getContext());
            negative.setId(R.id.lorvavia_alert_negative);
            negative.setText(args.getInt(NEGATIVE));
            // The negative button also reports the page as dismissed, just like the positive one.
            negative.setOnClickListener(v -> {
                if (buttonListener != null) {
                    buttonListener.onNegativeButtonClicked(alertId());
                }
                if (alertListener != null) {
                    alertListener.onAlertDismissed(alertId());
                }
            });
            page.addView(negative);
        }
        return page;
    }
}
