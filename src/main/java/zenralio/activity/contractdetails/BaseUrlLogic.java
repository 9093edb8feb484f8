package zenralio.activity.contractdetails;

import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import zenralio.activity.contractdetails4.section.ContractDetails4BaseWebappFragment;
import zenralio.activity.melneno.WebDrivenHost;
import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic;
import zenralio.shared.web.WebAppParams;

import melneno.RestWebAppName;

/**
 * URL logic of a web-app section of the contract details screen: the page is the server's link of
 * the section (ContractDetails4SectionDescriptor.webAppName), opened for the section's contract.
 * The contract's conid goes into the URL ("conid", and a "{conid}" placeholder of the path), and
 * the page's maximum height when the section limits it.
 */
public class BaseUrlLogic extends RestWebAppInitDataLogic {

    public BaseUrlLogic(WebAppParams initData, WebDrivenHost host) {
        super(host, appNameOf(host), initData);
    }

    private static RestWebAppName appNameOf(WebDrivenHost host) {
        if (host instanceof ContractDetails4BaseWebappFragment.WebappSubscription) {
            ContractDetails4SectionDescriptor section = ((ContractDetails4BaseWebappFragment.WebappSubscription) host).getSectionDescriptor();
            return section != null ? section.webAppName() : null;
        }
        return null;
    }

    /** The page's maximum height in pixels, or null when the page may grow freely. */
    public Integer getMaxHeight() {
        return null;
    }

    @Override
    public void load() {
        if (appName == null) {
            // a section without a link of its own: its init data is the page
            webAppParams = prepareInitData2(initData != null ? initData.clone() : new WebAppParams());
            onLoadComplete();
        } else {
            super.load();
        }
    }

    @Override
    public void fillUrlParams(StringBuilder url) {
        super.fillUrlParams(url);
        // the conid parameter itself comes with the composed URL (RestWebAppUrlLogic.buildUrl)
        Integer conid = getConId();
        int placeholder = url.indexOf("{conid}");
        if (conid != null && placeholder >= 0) {
            url.replace(placeholder, placeholder + "{conid}".length(), String.valueOf(conid));
        }
        Integer maxHeight = getMaxHeight();
        if (maxHeight != null) {
            appendParam(url, "maxHeight", String.valueOf(maxHeight));
        }
    }
}
