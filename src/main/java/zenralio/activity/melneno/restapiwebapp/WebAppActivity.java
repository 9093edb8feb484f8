package zenralio.activity.melneno.restapiwebapp;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import melneno.WebAppType;

import ssoserver.RestWebAppSsoParamsMgr;

import strings.StringUtils;

/**
 * A web-app page on a screen of its own: the page that the intent's WebAppParams name (base URL and
 * relative path; a page given only by its path is one of the web-app host's), titled with the params'
 * title. The FAQ pages and the contract details sections' "more" pages open here.
 */
public final class WebAppActivity extends RestWebAppActivity<WebAppActivity.PageFragment> {

    @Override
    public PageFragment createFragment() {
        PageFragment fragment = new PageFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public static class PageFragment extends RestWebAppFragment<PageSubscription> {
        @Override
        public PageSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey subscriptionKey, WebAppParams webAppParams) {
            return new PageSubscription(subscriptionKey, webAppParams != null ? webAppParams : new WebAppParams());
        }

        @Override
        public WebAppType webappType() {
            return WebAppType.RestApi_SSO;
        }

        @Override
        public String loggerName() {
            return "WebAppActivity.PageFragment";
        }
    }

    public static class PageSubscription extends RestWebAppSubscription {
        public PageSubscription(BaseSubscription.SubscriptionKey key, WebAppParams initData) {
            super(key, initData);
        }

        @Override
        public String loggerName() {
            return "WebAppActivity.PageSubscription";
        }

        @Override
        public RestWebAppUrlLogic createUrlLogic() {
            if (StringUtils.isEmpty(initData.getBaseUrl())) {
                initData.setBaseUrl(RestWebAppSsoParamsMgr.webAppBaseUrl());
            }
            return new RestWebAppUrlLogic(initData, this) {
                @Override
                public UrlParamInjectMethod getUrlParamInjectMethod() {
                    // a page's "{conid}" takes the contract; a page without one gets it as a parameter
                    return UrlParamInjectMethod.REPLACE;
                }
            };
        }
    }
}
