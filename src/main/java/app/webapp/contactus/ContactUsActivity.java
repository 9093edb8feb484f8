package app.webapp.contactus;

import zenralio.activity.base.BaseSingleFragmentActivity;

/** The contact-us screen (the welcome screen's "Contact us" item opens it). */
public class ContactUsActivity extends BaseSingleFragmentActivity<ContactUsFragment> {
    @Override
    public ContactUsFragment createFragment() {
        return new ContactUsFragment();
    }
}
