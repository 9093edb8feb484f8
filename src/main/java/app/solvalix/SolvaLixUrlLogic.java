/*
 * Builds FIN_LENS web-app URL logic after setting the all-accounts value to "unsupported" on the
 * init data, so initData must not be null.
 */
package app.solvalix;

import zenralio.activity.melneno.WebDrivenHost;
import zenralio.activity.melneno.restapiwebapp.lens.LensStateAwareWebApp;
import zenralio.shared.web.WebAppParams;

import melneno.RestWebAppName;

public class SolvaLixUrlLogic extends LensStateAwareWebApp {

    public SolvaLixUrlLogic(WebDrivenHost host, WebAppParams initData) {
        super(host, RestWebAppName.FIN_LENS, false, initData.setValueForAllAccounts("unsupported"));
    }

}
