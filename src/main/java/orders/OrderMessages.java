package orders;

import app.brarovia.FieldTags;
import messages.MessageType;

/**
 * The close-all-positions messages ("CP"): the close-all order request (one attached order a
 * position, see positions.CloseAllPositionsLogic) asked to be previewed, to be submitted, or to
 * get its cost report.
 */
public final class OrderMessages {

    public static final String MESSAGE_TYPE = "CP";
    public static final String KIND_PREVIEW = "preview";
    public static final String KIND_SUBMIT = "submit";
    public static final String KIND_COST_REPORT = "costReport";

    private OrderMessages() {
    }

    private static MessageType create(OrderRequest request, String kind) {
        // The request's wire form carries the account and the attached orders (in DATA).
        final MessageType message = MessageType.parse(request.encode());
        message.setType(MESSAGE_TYPE);
        message.set(FieldTags.REQUEST_KIND.getId(), kind);
        return message;
    }

    public static MessageType createPreviewMessage(OrderRequest request) {
        return create(request, KIND_PREVIEW);
    }

    public static MessageType createSubmitMessage(OrderRequest request) {
        return create(request, KIND_SUBMIT);
    }

    public static MessageType createCostReportMessage(OrderRequest request) {
        return create(request, KIND_COST_REPORT);
    }
}
