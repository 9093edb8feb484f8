/*
 * Builds the outgoing clarification request message annotated "cc", with optional fields added
 * only when their inputs are present.
 */
package clarification;

import app.brarovia.FieldTags;

import app.contracts2.ConidEx;

import control.PositionEventType;

import crypto.ContractClarificationOrigin;

import orders.Order;
import orders.OrderConstants;

import messages.AnnotationResult;

import strings.StringUtils;

public class ClarificationRequest extends AnnotationResult
{
    public ClarificationRequest()
    {
        super("cc");
    }

    public static ClarificationRequest create(final String conid, final ContractClarificationOrigin origin,
                                              final long dbLastClarified, final PositionEventType event,
                                              final Order order, final ConidEx strategyConidEx,
                                              final OrderConstants orderConstants)
    {
        ClarificationRequest result = new ClarificationRequest();
        // init runs before any field is added.
        result.init();
        // CONID and LAST_CLARIFIED are always sent; a last clarified value of 0 stands for no
        // stored timestamp in ClarificationCache.
        result.add(FieldTags.CONID.create(conid))
                .add(FieldTags.LAST_CLARIFIED.create(dbLastClarified));
        if (!StringUtils.isNull(origin))
        {
            result.add(FieldTags.ORIGIN.create(origin.origin()));
        }
        if (PositionEventType.isKnown(event))
        {
            // The event code is cast to int and sent as a numeric field.
            result.add(FieldTags.POSITION_EVENT.createNumeric((int) event.getCode()));
        }
        if (!Order.isEmpty(order))
        {
            result.add(FieldTags.ORDER_TYPE.create(order.getOrderType()));
        }
        if (!ConidEx.isEmpty(strategyConidEx))
        {
            result.add(FieldTags.STRATEGY_CONIDEX.create(strategyConidEx.getConidEx()));
        }
        if (orderConstants != null)
        {
            result.add(FieldTags.ORDER_CONSTANTS.create(orderConstants.value()));
        }
        return result;
    }

}
