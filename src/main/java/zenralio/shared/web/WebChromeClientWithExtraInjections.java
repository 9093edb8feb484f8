/*
 * Behaves exactly like WebChromeClientWithInjections. Its only override is getTag, which returns
 * this class's own name instead of the parent's.
 */
package zenralio.shared.web;

import logging.Logger;

/**
 * WebChromeClientWithInjections reporting a different tag
 */
public class WebChromeClientWithExtraInjections extends WebChromeClientWithInjections {

    public WebChromeClientWithExtraInjections(WebInjectionSource injectionSource, Logger logger) {
        super(injectionSource, logger);
    }

    @Override
    public String getTag() {
        return "WebChromeClientWithExtraInjections";
    }
}
