/*
 * Hooks outgoing custom data for one explore action. When the action equals the TOP_ESG dialect's
 * action name and a consumer is present, it reads the industry from the payload's "data" object
 * and submits an industry data request through the AppConfig singleton, with a callback bound to
 * this subscription and the request's id. Either way, the data and action are then handed
 * unchanged to the parent's handling, and its result is returned.
 */
package app.explore.subscription;

import app.syridor.ImpactLens;
import zenralio.impact.explore.ExploreTopDialects;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import control.AppConfig;

import m4.IndustryDataCallback;
import m4.IndustryDataRequest;

import org.json.JSONException;
import org.json.JSONObject;

import messages.AnnotationResult;

public class ExploreIndustrySubscription extends ImpactLens {

    public ExploreIndustrySubscription(BaseSubscription.SubscriptionKey subscriptionKey, WebAppParams webAppParams) {
        super(subscriptionKey, webAppParams);
    }

    @Override
    public String preProcessCustomSentData(JSONObject dataObject, String action) throws JSONException {

        ExploreTopDialects topDialectName = ExploreTopDialects.TOP_ESG;
        // A null or different action fails this check and goes straight to the parent call.
        if(topDialectName.actionName().equals(action)){
            if(consumer()!=null){
                try{
                    // getJSONObject throws JSONException when "data" is absent or not an object.
                    // The catch below logs it, and the parent call still runs.
                    JSONObject data = dataObject.getJSONObject("data");
                    String industry = data.optString("industry");
                    AnnotationResult request = new IndustryDataRequest(industry, topDialectName);
                    IndustryDataCallback callback = new IndustryDataCallback(this, request.getRequestId(), topDialectName);
                    AppConfig.getInstance().submitRequest(request, callback);

                }catch (JSONException e){
                    getLogger().err(".preProcessCustomSentData() action " + action + " was not processed due JSON exception: " + e.getMessage());
                }
            }else{
                getLogger().err(".preProcessCustomSentData() action " + action + " was not processed due consumer is not available");
            }
        }
        return super.preProcessCustomSentData(dataObject, action);
    }
}
