/*
 * Drives a bot chat web page and relays between the page and the bot. Outgoing page messages are
 * wrapped as {"T":…,"P":data}, with IN for user input and actions and FB for feedback. Incoming
 * bot frames are dispatched by type: HS, BT and NA. The setters' contract, origin, order and
 * intent, together with the last MID seen in incoming frames, feed createCommand. It builds an
 * IntentBotCommand when an intent is set and an OrderBotCommand otherwise. messageHandler lets the
 * page open an order ticket from that same command.
 */
package velvatia;

import android.os.Bundle;

import zenralio.activity.velvatia.VelvaTiaFragment;
import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.activity.melneno.WebDrivenView;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.orders.OrderDataParcelable;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.persistent.UserPersistentStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

import melneno.BotCommand;
import melneno.WebDrivenCommand;
import melneno.WebDrivenMessageHandler;

import strings.StringUtils;

public class VelvaTiaSubscription extends WebDrivenSubscription {
    /**
     * Static, so shared by every instance; getSubscriptionFlags reads them to add DEFINE and
     * RO_RW.
     */
    public static boolean defineEnabled = true;
    public static boolean roRwEnabled = false;

    public String conId;
    public String originId;
    public OrderDataParcelable orderData;
    public String intent;
    public Bundle intentParameters;

    public VelvaTiaSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    /**
     * Set from the MID of each BT or NA frame and passed into every new command. While it is still
     * null, the subscription flags ask for FORCE_SUBSCRIBE.
     */
    public String messageId = null;

    @Override
    public BotCommand createCommand() {
        // With a blank intent the order fields are used. Otherwise only the intent and its
        // parameters go out, and origin, contract and order are ignored.
        if (StringUtils.isBlank(intent)) {
            return new OrderBotCommand(getDestination(), messageId, originId, conId, orderData);
        } else {
            return new IntentBotCommand(getDestination(), messageId, intent, intentParameters);
        }
    }

    @Override
    public WebDrivenCommand.Type getCommandType() {
        return WebDrivenCommand.Type.BOT;
    }

    @Override
    public String preProcessCustomSentData(JSONObject root, String action) throws JSONException {
        JSONObject send = new JSONObject();
        // "data" is read before the action is checked, so a missing object throws for every
        // action.
        JSONObject data = root.getJSONObject("data");

        String prependAction = null;
        // vrStart, vrEnd and any unlisted action leave prependAction null, so null is returned and
        // nothing is forwarded.
        if (action.equals("userInput") || action.equals("action")) {
            prependAction = "IN";
        } else if (action.equals("vrStart") || action.equals("vrEnd")) {
            // nothing to send
        } else if (action.equals("feedback")) {
            prependAction = "FB";
        } else if (action.equals("openURL")) {
            // A missing url throws JSONException; otherwise the URL is opened and nothing is
            // forwarded.
            String url = data.getString("url");
            openUrl(url, true, null);
            return null;
        }

        if (prependAction != null) {
            send.put("T", prependAction);
            send.put("P", data);
            return send.toString();
        }

        return null;
    }

    @Override
    public String preProcessCustomReceivedData(JSONObject obj) {
        try {
            // A missing P or T, or any other JSON error below, is logged and gives null.
            JSONObject payload = obj.getJSONObject("P");
            String type = obj.getString("T");
            JSONObject send = null;

            if (type.equals("HS")) {
                if (payload.has("FG")) {
                    // FG is a bit set sent as text. For example, "5" (binary 101) sets bit 0,
                    // which clears the page, and bit 2, which reads AID and AK. Both must then be
                    // present, or the whole frame fails.
                    int flags = Integer.parseInt(payload.getString("FG"));

                    if ((flags & 1) == 1) {
                        sendClearCommand();
                    }
                    if (((flags >> 2) & 1) == 1) {
                        String avatar_id = payload.getString("AID");
                        String avatar_key = payload.getString("AK");
                    }
                }
                // The setAttribs reply is sent for every HS frame, whatever FG holds. Each put*
                // step returns the object passed to the next.
                JSONObject attribs = putBaseAttribs(new JSONObject());
                attribs = putThemeAttribs(attribs);
                attribs = putLayoutAttribs(attribs);
                attribs.put("mic", false);
                attribs.put("size", 16); // fixed size
                // Animations are off when the device counts as low performance or the user turned
                // them off.
                attribs.put("animationDisabled", VelvaTiaFragment.lowPerformance() || PersistentSettings.instance.animationsDisabled());
                send = new JSONObject();
                send.put("action", "setAttribs");
                send.put("data", attribs);
            } else if (type.equals("BT")) {
                // BT stores the message id, then forwards the CT content to the page as a
                // "message" action.
                messageId = payload.getString("MID");
                JSONObject content = payload.getJSONObject("CT");
                send = new JSONObject();
                send.put("action", "message");
                send.put("data", content);
            } else if (type.equals("NA")) {
                // NA stores the message id and acts only on "url-open"; send stays null, so the
                // page gets no reply.
                messageId = payload.getString("MID");
                if ("url-open".equals(payload.getString("action"))) {
                    handleUrlOpen(payload);
                }
            }
            return (send != null ? send.toString() : null);
        } catch (JSONException e) {
            Logger.logError(e.getMessage(), true);
        }
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public List getSubscriptionFlags() {
        List result = new ArrayList<>();

        AppSettings appSettings = UserPersistentStorage.appSettings();
        // takeNewUserAction is called each time NEW_USER is added to the flags.
        if (appSettings != null && appSettings.isNewUser()) {
            appSettings.takeNewUserAction();
            result.add("NEW_USER");
        }

        if (this.messageId == null) {
            result.add("FORCE_SUBSCRIBE");
        }
        if (defineEnabled) {
            result.add("DEFINE");
        }
        if (roRwEnabled) {
            result.add("RO_RW");
        }
        // BOT2_1 and SSO are always sent.
        result.add("BOT2_1");
        result.add("SSO");
        return result;
    }

    @Override
    public String getPageName() {
        return "index.html";
    }


    public final void sendClearCommand() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("action", "clear");
        WebDrivenView wv = getView();
        // Goes straight to the view rather than through the bot; with no view the clear is
        // skipped.
        if (wv != null) {
            wv.sendToWebApp(obj.toString());
        }
    }

    public void setConId(String conId) {
        this.conId = conId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public void setOrderData(OrderDataParcelable order) {
        this.orderData = order;
    }

    /**
     * Setting a non-blank intent switches createCommand to the intent form.
     */
    public void setIntent(String intent, Bundle parameters) {
        this.intent = intent;
        this.intentParameters  = parameters;
    }

    /**
     * The page's order command ("order", in the shape of an OrderBotCommand: BOT with ORDER's SIDE
     * and SIZE, and CEX) becomes this subscription's command, whose contract, side and size open
     * the order ticket; the page's SYMBOL and SEC_TYPE of that contract title the ticket.
     */
    @Override
    public WebDrivenMessageHandler messageHandler() {
        return json -> {
            JSONObject data = json.optJSONObject("data");
            JSONObject bot = data != null ? data.optJSONObject("BOT") : null;
            JSONObject order = bot != null ? bot.optJSONObject("ORDER") : null;
            if (order == null || !"order".equals(json.optString("action"))) {
                Logger.log("VelvaTiaSubscription: unhandled page message " + json);
                return;
            }
            // A missing CEX leaves the contract id null, so no ticket opens; ORIGIN_ID falls back
            // to the destination.
            setConId(data.optString("CEX", null));
            setOriginId(bot.optString("ORIGIN_ID", getDestination()));
            // Replaces any earlier order data with one holding only the contract, side and
            // quantity.
            setOrderData(new OrderDataParcelable().conidEx(conId).side(order.optString("SIDE", null)).quantity(order.optString("SIZE", null)));
            BotCommand command = createCommand();
            android.app.Activity activity = activity();
            // No ticket opens if an intent is set (the command is then an IntentBotCommand), if no
            // activity is attached, or if there is no contract id.
            if (command instanceof OrderBotCommand && activity != null && ((OrderBotCommand) command).conId != null) {
                OrderDataParcelable ticket = ((OrderBotCommand) command).order;
                String side = ticket.getSide();
                // Only the side's first character is passed, so "BUY" becomes 'B'; a blank side
                // passes null.
                android.content.Intent intent = zenralio.shared.activity.orders.BaseOrderEditFragment.getStartIntent(activity, true, null,
                        new app.contracts.select.ContractSelectedParcelable(new contract.ContractDetailsBuilder.ContractDetailsRequest(((OrderBotCommand) command).conId)
                                .symbol(data.optString("SYMBOL", null)).secType(data.optString("SEC_TYPE", null)).build()),
                        StringUtils.isBlank(side) ? null : side.charAt(0), null, null, null);
                // The size is added as a double only when it parses, so "100" becomes 100.0;
                // otherwise the ticket opens without a size.
                if (OrderBotCommand.isNumeric(ticket.getSize())) {
                    intent.putExtra("zenralio.act.contractdetails.orderSize", Double.parseDouble(ticket.getSize()));
                }
                activity.startActivity(intent);
            }
        };
    }
}
