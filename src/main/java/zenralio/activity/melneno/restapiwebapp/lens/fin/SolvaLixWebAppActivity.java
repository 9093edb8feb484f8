/*
 * Activity that shows the SolvaLix lens by creating its own container fragment in place of the
 * parent's impact container.
 */
package zenralio.activity.melneno.restapiwebapp.lens.fin;

import android.content.Context;
import android.content.Intent;

import zenralio.activity.melneno.restapiwebapp.lens.impact.ImpLensWebActivity;

public class SolvaLixWebAppActivity extends ImpLensWebActivity<SolvaLixContainerFragment> {
    @Override
    public SolvaLixContainerFragment createFragment() {
        SolvaLixContainerFragment instance = new SolvaLixContainerFragment();
        // With no extras, as from a bare getStartIntent intent, the arguments are null and the
        // account chooser stays enabled.
        instance.setArguments(getIntent().getExtras());
        return instance;
    }
    public static Intent getStartIntent(Context ctx){ return new Intent(ctx, SolvaLixWebAppActivity.class); }
}
