package gardenor;

import zenralio.activity.melneno.WebDrivenView;

/**
 * A web view whose page is opened signed in (with the SSO parameters); a failed SSO request is shown
 * on it as its loading state.
 */
public interface SsoConsumer extends WebDrivenView {
}
