package zenralio.activity.contractdetails2;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import utils.LegsUtils;

/** The legs of a combination as rows: one text per leg, in the buy colour or the sell colour by its sign. */
public final class LegsDescriptionHelper {

    private LegsDescriptionHelper() {
    }

    /** The legs of a legs description (see LegsUtils), empty ones left out. */
    public static List<String> parse(String legsDescription) {
        List<String> legs = new ArrayList<>();
        if (legsDescription != null) {
            for (String leg : legsDescription.split(LegsUtils.SEPARATOR)) {
                if (!leg.trim().isEmpty()) {
                    legs.add(leg.trim());
                }
            }
        }
        return legs;
    }

    /** Replaces the container's rows with one per leg: a sold leg (negative ratio) in the sell colour. */
    public static void fill(ViewGroup container, List legs, int buyColor, int sellColor) {
        container.removeAllViews();
        for (Object leg : legs) {
            String text = String.valueOf(leg);
            TextView row = new TextView(container.getContext());
            row.setText(text);
            row.setTextColor(text.startsWith("-") ? sellColor : buyColor);
            container.addView(row);
        }
    }
}
