/*
 * Static helpers for the future-spread screen. They build its argument Bundle from a Record,
 * decide whether a Record can show spreads, build a contract-selection intent and read the
 * exchange list back from the arguments. createArguments and canShowSpreads choose the conid the
 * same way: getNextPriceString for futures and getConidExch for every other type.
 */
package caltelor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zenralio.shared.options.OptionsUtils;
import zenralio.shared.util.SelectContractIntents;

import control.FeatureFlags;
import control.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.contracts2.ContractAttributes;
import app.contracts2.SecurityType;

import utils.PrefixedLogger;

import logging.Logger;
import strings.StringUtils;

/**
 * Helpers for building future spread arguments and intents.
 */
public abstract class CalteLorUtils {
    public static final Logger LOG = new PrefixedLogger("CalteLorUtils");

    public static Bundle createArguments(Record record) {
        Bundle args = new Bundle();

        String futureExchangesStr = record.getPrimaryMarketId();
        SecurityType secType  = record.secTypeObj();
        String       symbol   = record.getSymbol();

        // When the exchange string is null or empty, an empty Bundle is still returned, never
        // null, and only an error is logged.
        if (StringUtils.isNotEmpty(futureExchangesStr)) {
            // Futures take the conid from getNextPriceString; every other type uses
            // getConidExch.
            String conid = SecurityType.isFutures(secType) ? record.getNextPriceString() : record.getConidExch();

            // Splitting "CME;CBOT" gives two exchanges, but ";" alone splits to an empty array
            // because trailing empty strings are dropped, so the length check below rejects it.
            String[] exchanges = futureExchangesStr.split(";");
            if (StringUtils.isNotEmpty(conid) && StringUtils.isNotEmpty(symbol) && exchanges.length > 0) {
                args.putString("zenralio.activity.conidExchange", conid);
                args.putStringArray("zenralio.activity.exchangelist", exchanges);
                args.putString("zenralio.activity.symbol", symbol);
            } else {
                LOG.err(String.format("Future spread args could not be created. Conid: %s. Symbol: %s. Exch list %s", conid, symbol, futureExchangesStr));
            }
        } else {
            LOG.err(String.format("Future spread args could not be created for [%s]. Futures exchanges is null", record));
        }
        return args;
    }

    public static boolean canShowSpreads(Record record) {
        // The feature flag is checked before anything else on the record.
        if (!FeatureFlags.isFutureSpreadsEnabled()) {
            return false;
        }
        boolean     showSpreads = false;
        String      exchanges   = record.getPrimaryMarketId();
        SecurityType secType      = record.secTypeObj();
        String      symbol      = record.getSymbol();
        // Unlike createArguments, the exchange string is not split here, so ";" passes this check
        // even though createArguments would add no arguments for it.
        if (StringUtils.isNotEmpty(exchanges) && StringUtils.isNotEmpty(symbol)) {
            String conid = SecurityType.isFutures(secType) ?
                  record.getNextPriceString() :
                  record.getConidExch();
            showSpreads = StringUtils.isNotEmpty(conid);
        }
        return showSpreads;
    }

    public static Intent createIntent(Context context) {
        // Allows every supported security type except BAG, filters on the combo-spread attribute,
        // defaults to futures and allows multiple selection.
        return SelectContractIntents.createSelectContractIntentSimple(context,
                                                SecurityType.getSupportedCodesExcept(Collections.singletonList(SecurityType.BAG)),
                                                new String[]{ContractAttributes.COMBO_SPREAD.toString()},
                                                SecurityType.FUTURES.toString(),
                                                OptionsUtils.ComboWebAppStartupMode.MULTIPLE_SELECTION);
    }

    public static List<String> getExchangeList(Bundle args) {
        List<String> strings = new ArrayList<>();
        // Always returns a list, empty for a null Bundle or a missing key, so callers need no null
        // check.
        if (args == null) {
            return strings;
        }
        String[] array = args.getStringArray("zenralio.activity.exchangelist");

        if (array == null) {
            return strings;
        }

        // Copied into an ArrayList because Arrays.asList is fixed-size, so callers can add to or
        // remove from the result.
        return new ArrayList<>(Arrays.asList(array));
    }
}
