/*
 * Activity hosting an ImpactSolvaLixContainerFragment that takes the intent extras as its
 * arguments; an intent from getStartIntent has no extras, so the container gets null arguments
 * unless the caller adds some.
 */
package zenralio.impact.solvalix;

import android.content.Context;
import android.content.Intent;

import zenralio.impact.lens.imp.ImpactImpLensWebAppActivity;

public class ImpactSolvaLixWebAppActivity extends ImpactImpLensWebAppActivity<ImpactSolvaLixContainerFragment> {
    @Override
    public ImpactSolvaLixContainerFragment createFragment() {
        ImpactSolvaLixContainerFragment fragment = new ImpactSolvaLixContainerFragment();
        fragment.setArguments(this.getIntent().getExtras());
        return fragment;
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ImpactSolvaLixWebAppActivity.class);
    }
}
