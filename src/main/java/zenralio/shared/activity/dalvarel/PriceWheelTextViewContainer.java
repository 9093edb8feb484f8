package zenralio.shared.activity.dalvarel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One item of a price wheel: the price text and, under it, the market prices of the row the wheel
 * belongs to (first, second, third price), the row's label and its exchange.
 */
public class PriceWheelTextViewContainer extends LinearLayout {
    private TextView m_textView;
    private TextView m_notesView;

    public PriceWheelTextViewContainer(Context context) {
        this(context, null);
    }

    public PriceWheelTextViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The price text of the item. */
    public TextView getTextView() {
        ensureViews();
        return m_textView;
    }

    /** The view a wheel item shows (the price text). */
    public TextView getItemView() {
        return getTextView();
    }

    /** Shows the row's prices, label and exchange under the price; null values are left out. */
    public void setValues(String first, String second, String third, String label, String exchange) {
        ensureViews();
        final StringBuilder b = new StringBuilder();
        for (String part : new String[]{label, first, second, third, exchange}) {
            if (part != null && !part.isEmpty()) {
                if (b.length() > 0) {
                    b.append(' ');
                }
                b.append(part);
            }
        }
        m_notesView.setText(b);
        m_notesView.setVisibility(b.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /** Shows the text in the view on one line, shrinking nothing: what does not fit is cut at the end. */
    public static void fitText(String text, TextView view) {
        view.setSingleLine(true);
        view.setEllipsize(android.text.TextUtils.TruncateAt.END);
        view.setText(text);
        view.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    private void ensureViews() {
        if (m_textView == null) {
            m_textView = new TextView(getContext());
            m_textView.setGravity(android.view.Gravity.CENTER);
            addView(m_textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            m_notesView = new TextView(getContext());
            m_notesView.setGravity(android.view.Gravity.CENTER);
            m_notesView.setVisibility(View.GONE);
            addView(m_notesView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
