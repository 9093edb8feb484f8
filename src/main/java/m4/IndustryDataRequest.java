package m4;

import app.brarovia.FieldTags;
import control.AppConfig;
import messages.AnnotationResult;
import zenralio.impact.explore.ExploreTopDialects;

/**
 * The explore page's request of one industry's top list ("ET"): SUB_TYPE is the list's code
 * (ExploreTopDialects, e.g. TOP_ESG), INDUSTRY the industry id. It takes its request id when made,
 * so that the callback can be made with it before the request is sent.
 */
public class IndustryDataRequest extends AnnotationResult {
    public static final String TYPE = "ET";

    public IndustryDataRequest(String industry, ExploreTopDialects dialect) {
        super(TYPE);
        put(FieldTags.REQUEST_ID, AppConfig.instance().nextRequestId());
        put(FieldTags.SUB_TYPE, dialect.codeName());
        put(FieldTags.INDUSTRY, industry);
    }
}
