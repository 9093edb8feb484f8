package melneno;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import logging.Logger;

/**
 * WebChromeClient of the hosted web apps: forwards the page's console messages to the logger
 * under the client's tag.
 */
public class BaseChromeClient extends WebChromeClient {

    public final Logger logger;

    public BaseChromeClient(Logger logger) {
        this.logger = logger;
    }

    public Logger getLogger() {
        return logger;
    }

    public String getTag() {
        return "BaseChromeClient";
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (logger != null && logger.logAll()) {
            logger.log(getTag() + ".console: " + consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
        }
        return true;
    }
}
