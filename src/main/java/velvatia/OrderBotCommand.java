/*
 * Builds the payload that starts a bot session from an order. When an origin id is set, it writes
 * a BOT object holding ORIGIN_ID and, if an order exists, an ORDER object of short-keyed order
 * fields, then logs it. The contract id goes separately under CEX. Each optional order field is
 * copied only after passing isNumeric or isNonBlankText, so blank or unparseable values are left
 * out rather than sent empty.
 */
package velvatia;

import zenralio.shared.activity.orders.OrderDataParcelable;
import zenralio.shared.util.MobileTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brarovia.FixFieldValues;

import utils.Logger;
import utils.NumberUtils;

import melneno.BotCommand;

import strings.StringUtils;

public class OrderBotCommand extends BotCommand {

    public final OrderDataParcelable order;
    public final String originId;
    public final String conId;

    public OrderBotCommand(String destination,
                           String mid,
                           String originId,
                           String conId,
                           OrderDataParcelable order) {
        super(destination, mid);
        this.originId = originId;
        this.conId = conId;
        this.order = order;
    }

    @Override
    public JSONArray getSupportedTools() {
        return MobileTool.getJSONArrayOfSupportedTools();
    }

    @Override
    public void fillPayload(JSONObject obj) throws JSONException {
        // Without an origin id neither BOT nor ORDER is written, even when an order is set; only
        // CEX can still be sent.
        if (originId != null) {
            JSONObject bot = new JSONObject();
            bot.put("ORIGIN_ID", originId);

            if (order != null) {
                JSONObject jsOrder = new JSONObject();

                // values
                String size = order.getSize();
                Boolean cash = order.isCashSize();
                String tif = order.getTif();
                String lp = order.getLimitPrice();
                String dsz = order.getDsz();
                String sp = order.getStopPrice();
                String ta = order.getTa();
                String tu = order.getTu();
                String rth = order.getOutsideRth();
                String tt = order.getTt();
                String roa = order.getRoa();
                String ot = order.getOrderType();
                String rop = order.getRop();
                String allocId = order.getAllocId();
                String allocMethod = order.getAllocMethod();
                String allocPercent = order.getAllocPercent();

                if (isNonBlankText(size)) {
                    // The cash flag only picks the key: true gives CASH_SIZE, while false or null
                    // gives SIZE, with the same size text.
                    if (cash != null && cash) {
                        jsOrder.put("CASH_SIZE", size.toString());
                    } else {
                        jsOrder.put("SIZE", size.toString());
                    }
                }
                if (isNonBlankText(tif)) {
                    jsOrder.put("TIF", tif.toString());
                }
                // Numeric fields must parse through NumberUtils.parseQuantity, but the original
                // string is sent, not the parsed value.
                if (isNumeric(lp)) {
                    jsOrder.put("LP", lp);
                }
                if (isNonBlankText(dsz)) {
                    jsOrder.put("DSZ", dsz);
                }
                if (isNumeric(sp)) {
                    jsOrder.put("SP", sp);
                }
                if (isNumeric(ta)) {
                    jsOrder.put("TA", ta);
                }
                if (isNonBlankText(tu)) {
                    jsOrder.put("TU", tu);
                }
                if (isNonBlankText(rth)) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text becomes false before FixFieldValues.fromBoolean converts it.
                    jsOrder.put("ORTH", FixFieldValues.fromBoolean(Boolean.parseBoolean(rth.toString())));
                }
                if (isNumeric(tt)) {
                    jsOrder.put("TT", tt);
                }
                if (isNumeric(roa)) {
                    jsOrder.put("ROA", roa);
                }
                if (isNonBlankText(ot)) {
                    jsOrder.put("OT", ot);
                }
                if (isNumeric(rop)) {
                    jsOrder.put("ROP", rop);
                }
                if (isNonBlankText(allocId)) {
                    jsOrder.put("ALLOC_ID", allocId);
                }
                if (isNonBlankText(allocMethod)) {
                    jsOrder.put("ALLOC_MTH", allocMethod);
                }
                if (isNonBlankText(allocPercent)) {
                    jsOrder.put("ALLOC_PCT", allocPercent);
                }
                // SIDE is written whenever an order exists, turned into text by string
                // concatenation without any check.
                jsOrder.put("SIDE", order.getSide() + "");

                bot.put("ORDER", jsOrder);
            }

            obj.put("BOT", bot);

            // Logs the contract id together with the full BOT object, order fields included.
            Logger.log("IBot startup: conid: " + conId + " params: " + bot.toString());
        }

        // CEX does not depend on the origin id or the order.
        if (conId != null) {
            obj.put("CEX", conId);
        }
    }

    /**
     * Both helpers accept any object, return false for null and test its toString text.
     */
    public static boolean isNumeric(final Object someObject) {
        return someObject != null && NumberUtils.parseQuantity(someObject.toString()) != null;
    }

    public static boolean isNonBlankText(final Object someObject) {
        return someObject != null && StringUtils.isNonBlank(someObject.toString());
    }
}
