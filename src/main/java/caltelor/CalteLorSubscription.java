/*
 * Loads the future spreads for one contract on one exchange and turns them into a list of rows for
 * the attached fragment. Subscribing sends a request for "conid@exchange" to the spread service.
 * The SpreadListener callback rebuilds the rows on the main thread and then asks the fragment to
 * redraw. The SpreadModel is kept across responses only while the row count and each group's leg
 * count stay the same. requestId marks the outstanding request and is cleared when that request
 * succeeds or fails.
 */
package caltelor;

import requests.SpreadCallback;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.caltelor.CalteLorArgs;
import zenralio.activity.caltelor.CalteLorFragment;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;

import spreadmodel.SpreadGroup;
import spreadmodel.SpreadLeg;
import spreadmodel.SpreadModel;
import spreadmodel.SpreadRow;
import spreadmodel.SpreadSide;

import spreaddata.SpreadLegInfo;
import spreaddata.SpreadRatio;
import spreaddata.SpreadResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import contract.ContractDetailsBuilder;

import app.contracts2.ConidEx;
import app.contracts2.SecurityType;

import control.AppConfig;

public class CalteLorSubscription extends ActivityBaseHolder {
    public final String conid;
    public final String symbol;
    public       String exchange;

    /**
     * Replaced with a fresh model whenever the spread structure changes or rebuildSpreadModel
     * runs.
     */
    public SpreadModel spreadModel = new SpreadModel();
    /**
     * Null when no spread request is pending.
     */
    public String                requestId;
    /**
     * Null before the first successful response and right after setExchange, so callers of
     * getSpreads must allow for null.
     */
    public List<SpreadRow> spreads;

    public final MessageDialogHost requestListener;
    /**
     * Built only by requestSpreadData and cleared by rebuildSpreadModel.
     */
    public ContractDetailsBuilder   spreadData;

    public CalteLorSubscription(BaseSubscription.SubscriptionKey key, CalteLorArgs args) {
        super(key);
        conid = args.getConid();
        exchange = args.getExchange();
        symbol = args.getSymbol();
        requestListener = new MessageDialogHost();
    }

    @Override public void onSubscribe() {
        requestFutureSpreads();
    }

    @Override public void onUnsubscribe() {
    }

    public void rebuildSpreadModel() {
        spreadData = null;
        spreadModel = new SpreadModel();
        if (spreads != null) {
            // Only rows whose kind is 0 are cast to SpreadGroup and reset. A kind-0 row of any
            // other class would throw ClassCastException.
            spreads.stream().filter(row -> row.getKind() == 0)
                  .map(SpreadGroup.class::cast).forEach(SpreadGroup::reset);
        }
    }

    public List<SpreadRow> getSpreads() {
        return spreads;
    }

    public SpreadModel getSpreadModel() {
        return spreadModel;
    }



    public void setExchange(String exchange) {
        // Clearing the rows first also makes the next response build a new SpreadModel.
        spreads = null;
        this.exchange = exchange;
        requestFutureSpreads();
    }

    @Override public String loggerName() {
        return "CalteLorSubscription";
    }


    public class SpreadListener implements SpreadCallback {
        @Override public void onFailure(String error) {
            getLogger().err("Future Spread request fails. Reason: " + error);
            // Clearing the id before the error is shown means a retry through refreshTask starts
            // without an id to cancel.
            requestId = null;
            requestListener.showError(error, refreshTask);
        }

        @Override public void onSuccess(final List<SpreadResponse> spreads) {
            getLogger().log("Request Future Spreads ");
            // The rows and model are replaced only on the main thread, not on the callback's
            // thread.
            runOnMainThread(() -> applySpreads(spreads));
        }

        public final void applySpreads(List<SpreadResponse> response) {
            // reset tree if its size or structure has changed
            requestId = null;

            // The model is kept only if the old and new row counts match and each old row is a
            // group whose legs list is as long as the new entry's ratios. Example: two old groups
            // with 3 and 2 legs and a response with 3 and 2 ratios keep the model, while 3 and 1
            // replace it.
            if (spreads == null || spreads.size() != response.size() ||
                !IntStream.range(0, response.size()).allMatch(i -> {
                    SpreadRow result = spreads.get(i);
                    return result instanceof SpreadGroup && response.get(i).getRatios()
                          .size() == ((SpreadGroup) result).getLegs().size();
                })) {
                spreadModel = new SpreadModel();
            }
            // apply data into tree
            spreads = new ArrayList<>();
            for (SpreadResponse spread : response) {
                List<SpreadSide> sides = new ArrayList<>();
                for (SpreadRatio group : spread.getRatios()) {
                    List<SpreadLeg> legs = new ArrayList<>();

                    List<SpreadLeg> bidLegs = new ArrayList<>();
                    for (SpreadLegInfo bag : group.getLegs()) {
                        // Buy legs go in the first list and every other leg in the second, and
                        // each leg carries its spread's label and its group's ratio.
                        if (bag.isBuy()) {
                            legs.add(new SpreadLeg(bag, spread.getLabel(), group.getRatio()));
                        } else {
                            bidLegs.add(new SpreadLeg(bag, spread.getLabel(), group.getRatio()));
                        }
                    }
                    sides.add(new SpreadSide(group, legs, bidLegs));
                }
                spreads.add(new SpreadGroup(spread, sides));
            }

            refreshFragment();
        }
    }


    public final void refreshFragment() {
        // Nothing is redrawn while no callbacks are attached.
        BaseActivityCallbacks cb = getCallbacks();
        if (cb != null) {
            // The fragment must be a CalteLorFragment; nothing is refreshed while no callbacks
            // are attached.
            CalteLorFragment fragment = (CalteLorFragment) cb.getFragment();
            fragment.setData();
        }
    }

    public ContractDetailsBuilder getSpreadData() {
        return spreadData;
    }

    public void requestSpreadData(String conid) {
        // Only builds and stores the BAG contract-details request for the given conid; nothing is
        // sent from here.
        spreadData = new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx(conid)).withSymbol(symbol)
              .withSecType(SecurityType.BAG.getCode()).build();
    }

    public String getExchange() {
        return exchange;
    }

    public final void requestFutureSpreads() {
        // For example, conid "123" on exchange "CME" gives "123@CME".
        String conidEx = conid + "@" + exchange;
        getLogger().log("Requesting Future Spreads for conidEx=" + conidEx, true);
        // Any previous request is cancelled before the new one is sent. On the first call
        // requestId is still null.
        AppConfig.getSpreadService().cancelRequest(requestId);
        requestId = AppConfig.getSpreadService().requestSpreads(conidEx, new SpreadListener());

    }

}
