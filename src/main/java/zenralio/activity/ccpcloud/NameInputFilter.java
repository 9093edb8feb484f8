package zenralio.activity.ccpcloud;

import android.content.Context;

import utils.InputValidatorFilter;

/**
 * The input filter of a watchlist or scanner name: letters, digits, spaces and a few marks
 * (- _ . , & ' ( )); an edit that brings any other character is refused.
 */
public class NameInputFilter extends InputValidatorFilter {

    private static final String MARKS = "-_.,&'()";

    public NameInputFilter(Context context) {
    }

    @Override
    public boolean isValid(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != ' ' && MARKS.indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }
}
