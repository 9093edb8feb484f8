/*
 * Injects scripts into a WebView once, when page loading reaches 70 percent. onProgressChanged
 * starts the injection only when a source is set and has no pending id. injectIfNeeded uses the
 * injectionStarted flag so later progress events do nothing until resetInjectionState clears it.
 * clearInjectionSource stops any further injection.
 */
package zenralio.shared.web;

import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import utils.OptionalValue;

import melneno.BaseChromeClient;

import logging.Logger;

/**
 * WebChromeClient that has support for {@link WebJsInjector#injectScripts}
 */
public class WebChromeClientWithInjections extends BaseChromeClient {

    public WebInjectionSource injectionSource;
    public final AtomicBoolean injectionStarted = new AtomicBoolean(false);

    public void clearInjectionSource() {
        this.injectionSource = null;
    }

    public WebChromeClientWithInjections(WebInjectionSource injectionSource, Logger logger) {
        super(logger);
        this.injectionSource = injectionSource;
    }

    @Override
    public String getTag() {
        return "WebChromeClientWithInjections";
    }

    public void onInjectionsFinished() {
        if (logger.logAll()) {
            logger.log(".injectionsFinished");
        }
    }

    public void injectIfNeeded(WebView webView) {
        // getAndSet(true) both tests and claims the flag, so only the first caller proceeds. If
        // the source is null at that point, the flag still stays set and nothing is injected.
        if (!injectionStarted.getAndSet(true)) {
            WebInjectionSource injectionSource = this.injectionSource;
            if (injectionSource != null) {
                WebJsInjector.injectScripts(webView, injectionSource.getAvailableItems(), OptionalValue.of((Runnable) this::onInjectionsFinished), getLogger());
            }
        }
    }

    public void resetInjectionState() {
        injectionStarted.set(false);
        if (logger.logAll()) {
            logger.log(".resetInjectionState");
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress >= 70) {
            // Read into a local once so a concurrent clearInjectionSource cannot null it between
            // the check and the use.
            WebInjectionSource injectionSource = this.injectionSource;
            if (injectionSource != null && injectionSource.getPendingId() == null ) {
                injectIfNeeded(view);
            }
        }
    }
}
