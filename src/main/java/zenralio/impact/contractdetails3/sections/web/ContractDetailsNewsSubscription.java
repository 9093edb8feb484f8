/*
 * Web app subscription for the news section. It fixes the page path to news/{conid} and builds its
 * URL through the inner NewsUrlLogic, which fills the placeholder by replacement and includes the
 * account. The conid comes from newsConId once the fragment has set it, and otherwise is parsed
 * from the init data's conid string.
 */
package zenralio.impact.contractdetails3.sections.web;

import app.syridor.ImpactLensWebApp;

import zenralio.activity.melneno.WebDrivenHost;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import app.contracts2.ConidEx;

public class ContractDetailsNewsSubscription extends ContractDetailsWebappSubscription {

    /**
     * Null until setConId is called. Once set, it takes priority over the conid in the init data.
     */
    public Integer newsConId;

    @Override
    public String loggerName() {
        return "ContractDetailsNewsWebappSubscription";
    }

    public ContractDetailsNewsSubscription(BaseSubscription.SubscriptionKey key, WebAppParams initData) {
        // The {conid} placeholder in this path is filled by NewsUrlLogic, whose inject method is
        // REPLACE.
        super(key, initData.withPath("news/{conid}"));
    }

    public Integer getConId() {
        return newsConId;
    }

    public void setConId(int conId) {
        newsConId = conId;
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new NewsUrlLogic(this, getInitDataOrDefault());
    }

    public class NewsUrlLogic extends ImpactLensWebApp {

        public NewsUrlLogic(WebDrivenHost webDrivenHost, WebAppParams webAppID) {
            super(webDrivenHost, webAppID);
        }

        @Override
        public boolean requiresConid() {
            return true;
        }

        @Override
        public String referrer() {
            return "CD";
        }

        @Override
        public RestWebAppUrlLogic.UrlParamInjectMethod getUrlParamInjectMethod() {
            return RestWebAppUrlLogic.UrlParamInjectMethod.REPLACE;
        }

        @Override
        public Integer conid() {
            // Example: newsConId 1234 returns 1234 without reading initData. With newsConId null
            // and no initData, the result is null.
            Integer conidVal = ContractDetailsNewsSubscription.this.newsConId;
            if(conidVal != null) return conidVal;
            WebAppParams params = ContractDetailsNewsSubscription.this.initData;
            return (params != null) ? Integer.valueOf(new ConidEx(params.conidString()).conid()) : null;
        }

        @Override
        public boolean ignoreAccount() {
            return false;
        }
    }
}
