package zenralio.activity.contractdetails;

import android.content.Context;
import android.view.View;

/**
 * Base of the holders of a contract's detail views: built over the container that holds the
 * views, or over a context when the holder finds its views elsewhere (e.g. in a toolbar).
 */
public abstract class ContractDetailsHolder {

    public ContractDetailsHolder(View container) {
    }

    public ContractDetailsHolder(Context context) {
    }
}
