package app.webapp.contactus;

import melneno.WebAppType;

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

/** The contact-us page (ContactUsWebApp): the page the links service names, opened signed in. */
public class ContactUsFragment extends RestWebAppFragment<ContactUsWebApp> {
    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public ContactUsWebApp newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams params) {
        return new ContactUsWebApp(key, params);
    }
}
