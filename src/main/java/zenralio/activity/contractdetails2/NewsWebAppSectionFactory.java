/*
 * Supplies a REST web-app section view whose subscriptions use URL logic for a contract details
 * section. createSubscription builds a NewsWebAppSectionSubscription from the section, lateral
 * flag and record, unchanged. That subscription overrides only its URL logic, reporting section
 * key "CD" and marking itself a details section, and its logger name.
 */
package zenralio.activity.contractdetails2;

import android.view.ViewGroup;

import zenralio.activity.melneno.restapiwebapp.RestWebAppSectionSubscription;
import zenralio.shared.persistent.PersistentSection;
import zenralio.shared.web.WebAppParams;

import app.contracts2.ContractInfo;

import control.Record;

public class NewsWebAppSectionFactory extends zenralio.activity.melneno.restapiwebapp.RestWebAppSectionView {
    public NewsWebAppSectionFactory(PersistentSection section, ViewGroup container, OrderEntryActivity activity, ContractInfo contractInfo, int sectionIndex) {
        super(section, container, activity, contractInfo, sectionIndex);
    }

    @Override
    public NewsWebAppSectionSubscription createSubscription(PersistentSection section, boolean isLateral, Record contractRecord) {
        return new NewsWebAppSectionSubscription(section, isLateral, contractRecord);
    }

    public static class NewsWebAppSectionSubscription extends RestWebAppSectionSubscription {

        public NewsWebAppSectionSubscription(PersistentSection section, boolean isLateral, Record contractRecord) {
            super(section, isLateral, contractRecord);
        }

        @Override
        public RestWebAppSectionSubscription.SectionUrlLogic createUrlLogic(WebAppParams options) {
            // The anonymous logic overrides only the key and the details flag; all other URL
            // behaviour comes from the base SectionUrlLogic built from the options.
            return new RestWebAppSectionSubscription.SectionUrlLogic(options, this) {
                @Override
                public String getSectionKey() {
                    return "CD";
                }

                @Override
                public boolean isDetailsSection() {
                    return true;
                }
            };
        }

        @Override
        public String loggerName() {
            return "NewsWebAppSectionSubscription";
        }
    }
}
