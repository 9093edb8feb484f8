/*
 * Lets an object receive its creating activity and say whether it needs one.
 */
package zenralio.activity.base;

import android.app.Activity;

public interface CreatorAware {

    void creatorActivity(Activity activity);

    boolean requireCreatorActivity();
}
