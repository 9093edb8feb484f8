/*
 * Hosts the PritaTo web app on a themed screen with a back-arrow toolbar. The extras of the
 * launching intent become the fragment's arguments. The start intent always adds a "no_collapse"
 * extra, so the fragment receives it too.
 */
package zenralio.activity.melneno.restapiwebapp.pritato;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity;
import zenralio.shared.ui.TwsToolbar;

import telemetry.TelemetryAppComponent;

public class PritaToActivity extends RestWebAppActivity <PritaToFragment> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setNavigationType(TwsToolbar.NavDefaultDrawable.BACK);
    }

    @Override
    public TelemetryAppComponent getTelemetryAppComponent() {
        return TelemetryAppComponent.PritaTo;
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public PritaToFragment createFragment() {
        PritaToFragment frag = new PritaToFragment();
        // The intent's extras become the fragment's arguments. A null extras bundle simply leaves
        // the fragment without arguments.
        frag.setArguments(getIntent().getExtras());
        return frag;
    }

    public static Intent getStartIntent(Context c) {
        Intent i = new Intent(c, PritaToActivity.class);
        // The flag is stored as the string "true", not as a boolean, so whatever reads it must
        // read a string.
        i.putExtra("no_collapse", "true");
        return i;
    }
}
