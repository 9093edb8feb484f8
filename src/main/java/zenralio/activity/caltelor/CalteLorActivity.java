/*
 * Builds the intent that opens CalteLorActivity under the public extra keys. It carries the
 * contract id with exchange, the legs list, the symbol, a forced flag and an intent counter.
 */
package zenralio.activity.caltelor;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The futures-spread screen, opened from contract search with the legs of a picked spread.
 */
public class CalteLorActivity extends AppCompatActivity {
    public static final String EXTRA_CONIDEX = "zenralio.caltelor.conidex";
    public static final String EXTRA_LEGS = "zenralio.caltelor.legs";
    public static final String EXTRA_SYMBOL = "zenralio.caltelor.symbol";
    public static final String EXTRA_FORCED = "zenralio.caltelor.forced";
    public static final String INTENT_COUNTER = "zenralio.intent.counter";

    /**
     * The raw ArrayList is put as a Serializable extra, so its elements must be serializable for
     * the intent to be parceled.
     */
    public static Intent getStartActivityIntent(Activity activity, String conidEx, ArrayList legs, String symbol,
                                                boolean forced, int counter) {
        Intent intent = new Intent(activity, CalteLorActivity.class);
        intent.putExtra(EXTRA_CONIDEX, conidEx);
        intent.putExtra(EXTRA_LEGS, legs);
        intent.putExtra(EXTRA_SYMBOL, symbol);
        intent.putExtra(EXTRA_FORCED, forced);
        intent.putExtra(INTENT_COUNTER, counter);
        return intent;
    }
}
