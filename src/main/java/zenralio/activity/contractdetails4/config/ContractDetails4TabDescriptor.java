package zenralio.activity.contractdetails4.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import zenralio.app.R;

/**
 * The tabs of the contract details screen and the sections each shows, in their default order.
 * The user's section choice (shown sections in order, hidden sections: see
 * UserPersistentStorage.setOrderedCdSections) reorders and hides them.
 */
public enum ContractDetails4TabDescriptor {
    OVERVIEW("overview", R.string.OVERVIEW,
            ContractDetails4SectionDescriptor.MKT_DATA, ContractDetails4SectionDescriptor.CHART, ContractDetails4SectionDescriptor.BOOK,
            ContractDetails4SectionDescriptor.OPPOSITE_POSITION, ContractDetails4SectionDescriptor.FUTURE_SPREADS,
            ContractDetails4SectionDescriptor.FORECAST_TRADER, ContractDetails4SectionDescriptor.FORECAST_RELATED,
            ContractDetails4SectionDescriptor.ASX, ContractDetails4SectionDescriptor.OPTION_EXERCISE, ContractDetails4SectionDescriptor.MONO),
    NEWS("news", R.string.NEWS,
            ContractDetails4SectionDescriptor.NEWS, ContractDetails4SectionDescriptor.CALENDAR, ContractDetails4SectionDescriptor.HOT_NEWS,
            ContractDetails4SectionDescriptor.NEWS_WEBAPP, ContractDetails4SectionDescriptor.CALENDAR_WEBAPP),
    FUNDAMENTALS("fundamentals", R.string.FUNDAMENTALS,
            ContractDetails4SectionDescriptor.FUNDAMENTALS_MAIN, ContractDetails4SectionDescriptor.FUNDAMENTALS_COMPANY,
            ContractDetails4SectionDescriptor.FUNDAMENTALS_CUSTOM, ContractDetails4SectionDescriptor.DIVIDENDS, ContractDetails4SectionDescriptor.IMPACT_WEBAPP);

    private final String m_code;
    private final int m_titleId;
    private final List<ContractDetails4SectionDescriptor> m_sections;

    ContractDetails4TabDescriptor(String code, int titleId, ContractDetails4SectionDescriptor... sections) {
        m_code = code;
        m_titleId = titleId;
        m_sections = Arrays.asList(sections);
    }

    public String code() {
        return m_code;
    }

    public int titleId() {
        return m_titleId;
    }

    /**
     * The tab's sections the user shows: those named as shown come first in the user's order,
     * the others follow in the default order; hidden ones are left out.
     */
    public List<ContractDetails4SectionDescriptor> getSections(Map sectionConfig) {
        Collection shown = sectionConfig != null ? (Collection) sectionConfig.get(Boolean.TRUE) : null;
        Collection hidden = sectionConfig != null ? (Collection) sectionConfig.get(Boolean.FALSE) : null;
        List<ContractDetails4SectionDescriptor> result = new ArrayList<>();
        if (shown != null) {
            for (Object code : shown) {
                ContractDetails4SectionDescriptor section = ContractDetails4SectionDescriptor.fromServerCode(String.valueOf(code));
                if (section != null && m_sections.contains(section) && !result.contains(section)) {
                    result.add(section);
                }
            }
        }
        for (ContractDetails4SectionDescriptor section : m_sections) {
            if (!result.contains(section) && (hidden == null || !hidden.contains(section.iServerCodeName()))) {
                result.add(section);
            }
        }
        return result;
    }

    /** The tab's shown sections, which are told when the contract's details change. */
    public Stream<ContractDetails4SectionDescriptor> contractDetailsSubscribers(Map sectionConfig) {
        return getSections(sectionConfig).stream();
    }
}
