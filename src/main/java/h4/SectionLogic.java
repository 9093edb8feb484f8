package h4;

import android.os.Bundle;

import zenralio.impact.contractdetails3.config.SectionDescriptor;

/** Reads the section a fragment shows from its arguments; no descriptor when they name none. */
public class SectionLogic {
    private final SectionDescriptor m_descriptor;

    public SectionLogic(Bundle args) {
        m_descriptor = (args != null && args.containsKey(SectionDescriptor.NAME)) ? new SectionDescriptor(args) : null;
    }

    public SectionDescriptor descriptor() {
        return m_descriptor;
    }
}
