package zenralio.activity.contractdetails2;

import zenralio.activity.melneno.restapiwebapp.RestWebAppSectionSubscription;
import zenralio.shared.persistent.PersistentSection;

/**
 * The contract details screen as its sections see it: its title and its subscription, which keeps
 * the subscriptions of its web-app sections.
 */
public interface ContractDetailsHost {

    /** The subscriptions of the screen's web-app sections. */
    interface Sections {
        /** The subscription of the section, or null while the screen has none for it. */
        RestWebAppSectionSubscription sectionSubscription(PersistentSection section);
    }

    Sections getSubscription();

    /** The screen's title (the contract), also the title of pages opened from its sections. */
    CharSequence headerTitle();
}
