/*
 * Web-driven fragment whose subscription is built from web-app init data. createSubscription loads
 * the init data first and then hands it to the subclass factory newSubscriptionInstance. After the
 * view is created, keyboard logic bound to the subscription is attached, and initializeUserInput
 * forwards the page's input requests to it. When the web app reports ready, the provider id and
 * page event index are passed on to the subscription's onUserInputOption.
 */
package zenralio.activity.melneno.restapiwebapp;

import android.os.Bundle;
import android.view.View;

import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.activity.melneno.WebKeyboardLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Supports initialization via init-data
 */
public abstract class RestWebAppFragment<T extends RestWebAppSubscription>
		extends WebDrivenFragment<T> {
	private WebKeyboardLogic m_webKeyboardLogic;

	@Override
	public T createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... extraArguments) {
		// Init data is loaded before it is read for the new subscription.
		loadInitData();
		return newSubscriptionInstance(subscriptionKey, webappInitData());
	}

	public List<String> displayRules() {
		WebAppParams webAppParams = webappInitData();
		List<String> displayRulesList = webAppParams != null ? webAppParams.getDisplayRules() : null;
		// Returns a read-only view of the rules. It returns null when there is no init data or the
		// init data has no rules.
		if (displayRulesList != null)
			return Collections.unmodifiableList(displayRulesList);
		return null;
	}

	public void initializeUserInput(boolean webAppRequestsInput, String requestId,
			JSONArray options) {
		// Only valid after onViewCreatedGuarded. Before that m_webKeyboardLogic is null and this
		// call throws NullPointerException.
		m_webKeyboardLogic.initializeUserInput(webAppRequestsInput, requestId, options);
	}

	public abstract T newSubscriptionInstance(BaseSubscription.SubscriptionKey subscriptionKey, WebAppParams webAppParams);

	@Override
	public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
		super.onViewCreatedGuarded(view, savedInstanceState);
		// T extends RestWebAppSubscription, so this cast holds for whatever subscription()
		// returns.
		m_webKeyboardLogic = new WebKeyboardLogic(view, (RestWebAppSubscription) subscription());
	}

	@Override
	public void onWebappReady(String providerId, Integer pageEventIndex) {
		super.onWebappReady(providerId, pageEventIndex);
		T s = subscription();
		s.onUserInputOption(providerId, pageEventIndex);
	}
}
