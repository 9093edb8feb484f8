package accounts;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helper of the search lists: marks the parts of a shown text that match the typed query.
 */
public final class AccountSelector {

    private AccountSelector() {
    }

    /**
     * Shows the text with each match of the pattern (a lower-case query pattern, so the text is
     * matched in lower case) in the highlight colour and bold. No pattern shows the plain text.
     */
    public static void highlightMatches(TextView view, String text, Pattern pattern, ForegroundColorSpan color,
                                        StyleSpan bold) {
        if (text == null || pattern == null) {
            view.setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = pattern.matcher(text.toLowerCase());
        while (matcher.find()) {
            int start = matcher.start();
            int end = Math.min(matcher.end(), text.length());
            if (end > start) {
                spannable.setSpan(CharacterStyle.wrap(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(CharacterStyle.wrap(bold), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(spannable);
    }
}
