/*
 * Web view fragment whose one change is that it opens URLs with
 * BrowserType.SYSTEM_APP_OR_INTERNAL.
 */
package zenralio.activity.melneno.restapiwebapp.transferfunds;

import zenralio.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;

import ssoserver.BrowserType;

public class TransferFundsFragment extends Gen2WebViewFragment {

    @Override
    public BrowserType browserTypeForURLOpen() {
        return BrowserType.SYSTEM_APP_OR_INTERNAL;
    }


}
