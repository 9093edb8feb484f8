/*
 * Intercepts custom actions sent from the web app before the parent subscription handles them.
 * Actions that tryHandleUrl claims stop there. "ia-url-open" launches IAPortfolioActivity on
 * data.url. "manage_ia_model" opens the invest model named in data.model and then still hands the
 * action to the parent, as does any other action.
 */
package zenralio.activity.melneno.restapiwebapp.lens;

import android.app.Activity;
import android.content.Intent;

import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.impact.explore.iaportfolio.IAPortfolioActivity;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import org.json.JSONException;
import org.json.JSONObject;

import app.portfolio.ia.IaPortfolioUtils;
import strings.StringUtils;

public abstract class LensCustomActionWebApp extends RestWebAppSubscription {
	public LensCustomActionWebApp(BaseSubscription.SubscriptionKey key, WebAppParams p) {
		super(key, p);
	}

	// PREPROCESSING OF CUSTOM MESSAGE ACTIONS
	@Override
	public String preProcessCustomSentData(JSONObject jsonObject, String finalAction) throws JSONException {
		// A null result here and on each early return below means the action is consumed, and the
		// parent never sees it.
		if (tryHandleUrl(finalAction)) {
			return null;
		}
		if ("ia-url-open".equals(finalAction)) {
			final JSONObject jsonData = jsonObject.optJSONObject("data");
			if (jsonData == null) {
				logger().err(".preProcessCustomSentData can't process action ia-url-open. No data found in JSON");
				return null;
			}
			final String urlAdd = jsonData.optString("url");
			if (StringUtils.isEmpty(urlAdd)) {
				logger().err(".preProcessCustomSentData can't process action ia-url-open. URL was not found");
				return null;
			}
			final Activity currActivity = activity();
			if (currActivity == null) {
				logger().err(".preProcessCustomSentData can't process action ia-url-open. Activity was not found");
				return null;
			}
			final Intent openIntent = new Intent(currActivity, IAPortfolioActivity.class);
			// The URL becomes the base URL of fresh WebAppParams, so the new activity loads it as
			// its own web app.
			openIntent.putExtra("zenralio.activity.webapp.url.data", new WebAppParams().setBaseUrl(urlAdd));
			currActivity.startActivity(openIntent);
			return null;
		}
		if ("manage_ia_model".equals(finalAction)) {
			final JSONObject jsonData = jsonObject.optJSONObject("data");
			if (jsonData == null) {
				logger().err(".preProcessCustomSentData can't process action manage_ia_model. No data found in JSON");
				return null;
			}
			final String modelId = jsonData.optString("model");
			if (StringUtils.isEmpty(modelId)) {
				logger().err(".preProcessCustomSentData can't process action manage_ia_model. Model id was not found");
				return null;
			}
			// No return follows, so after opening the model the action still reaches
			// super.preProcessCustomSentData below.
			IaPortfolioUtils.openInvestModel(modelId);
		}
		return super.preProcessCustomSentData(jsonObject, finalAction);
	}
}
