/*
 * Builds the algo parameter rows of an order entry screen and converts them to and from an order's
 * parameter string. updateForOrder takes one of three paths. An order with a parameter map but no
 * parameter string gets read-only name/value rows. With no order or no algo subtitle, everything
 * is hidden. Otherwise editable rows are inflated from the matching algo config and filled from
 * the order's string or from defaults. Each editable row implements AlgoParam, and the list params
 * is walked to load defaults, apply parsed maps, react to the order type token and collect values
 * back.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import zenralio.shared.ui.component.PriceWheelControllerForDropDown;
import zenralio.shared.util.BaseUIUtil;

import com.connection.fix.FixUtils;

import control.AppLocale;
import control.PriceValue;
import control.Record;

import brarovia.FixFieldUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import orders.AlgoConfigs.AlgoConfig;
import orders.AlgoConfigs.AlgoParamConfig;
import orders.AlgoConfigs.AlgoParamRule;
import orders.OrderPreview;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import strings.StringUtils;

import utils.Logger;
import utils.NumberUtils;

import app.dalvarel.RecordWheelDialog;

public class AlgoAttributes {

    // Entry mode handed to time parameters: always a new order with manual time
    public static final OrderEntryMode NEW_ORDER_CONTEXT = new OrderEntryMode() {
        @Override
        public boolean isNewOrder() {
            return true;
        }

        @Override
        public boolean isManualOrderTimeSupported() {
            return true;
        }
    };

    public final OrderEntryActivity host;
    public final OrderEntryDataHolder dataHolder;
    public final ClickIgnoreWhilePendingListener.Listener orderListener;
    public final LayoutInflater inflater;

    public ViewGroup algoRoot;
    public ViewGroup container;
    /**
     * Read-only rows keyed by parameter name. Only createParamRows fills it, and updateParamRows
     * compares its key set with a new map to decide between updating in place and rebuilding.
     */
    public Map paramRows = new HashMap();
    /**
     * Editable fields of the current algo. visibleParams receives every field added here, in the
     * same order, and is the list that inflateParamRows returns.
     */
    public final List params = new ArrayList();
    public final List visibleParams = new ArrayList();
    /**
     * Subtitle the editable rows were last built for. hideContainer sets it to null, so the next
     * inflateParamRows call always rebuilds.
     */
    public String lastAlgo;

    public AlgoAttributes(OrderEntryActivity host, OrderEntryDataHolder dataHolder,
                   ClickIgnoreWhilePendingListener.Listener orderListener) {
        this.host = host;
        this.dataHolder = dataHolder;
        this.orderListener = orderListener;
        inflater = LayoutInflater.from(host.getActivity());
    }

    /**
     * The info text pops up anchored at the view that was clicked.
     */
    public static void showInfo(String info, View siv) {
        BaseUIUtil.showPopupAtLocation(siv, info);
    }

    // Read-only parameter map of an algo order that has no editable parameter string
    @SuppressWarnings("unchecked")
    public static Map getOrderParamMap(OrderPreview order) {
        if (order == null || !order.isAlgoOrder() || !order.hasAlgoParamMap()) {
            return null;
        }
        Object result = order.paramMap();
        // A map is returned only when the parameter string is empty. An order with both a map and
        // a string gives null, which sends updateForOrder down the editable path.
        if (StringUtils.isEmpty(order.algoParams()) && result != null) {
            return (Map) result;
        }
        return null;
    }

    /**
     * Looks up the config key in the map and parses a non-empty value through the field. An absent
     * or empty value becomes null, except for a double field, which gets Double.MAX_VALUE, the
     * same value its constructor starts with. A field whose isModified is true keeps its current
     * value.
     */
    public static void applyParamValue(
            ClickIgnoreWhilePendingListener field,
            AlgoParamConfig config, Map paramMap) {

        String value = (String) paramMap.get(config
                .key());
        Object fixedValue = null;
        if (StringUtils.isNotEmpty(value)) {
            fixedValue = field.parseValue(value);
        } else {
            if (field instanceof DoubleAlgoParam) {
                fixedValue = Double.MAX_VALUE;
            }
        }
        if (!field.isModified()) {
            field.setValue(fixedValue);
        }
    }

    /**
     * Only non-empty values are written, with bidi marks stripped. A field with no value therefore
     * adds no key, and the key is missing from the built string.
     */
    public static void collectParamValue(AlgoParam field, Map paramMap) {
        String value = field.getValueString();
        if (StringUtils.isNotEmpty(value)) {
            paramMap.put(field.getConfig().key(),
                    BaseUIUtil.stripBidiMarks(value));
        }
    }

    public static void bindInfoButton(ClickIgnoreWhilePendingListener field,
                                       AlgoParamConfig config) {
        // The info button may be absent from the layout. When the config has no info text, the
        // button is hidden instead of being bound.
        View siv = field.rootView().findViewById(ViewIds.algoInfo);
        String info = config.info();
        if (siv != null) {
            if (StringUtils.isNotEmpty(info)) {
                siv.setOnClickListener(view -> showInfo(info, view));
            } else {
                siv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands the current order type token to every field. The interface default does nothing.
     * Boolean fields hide on a matching hidden condition, and string fields take a value fixed by
     * a condition.
     */
    public void resetEnabledState() {
        OrderTypeToken token = dataHolder.orderType();
        for (AlgoParam p : (List<AlgoParam>) params) {
            p.applyOrderToken(token);
        }
    }

    /**
     * Returns null without an algo subtitle. Otherwise it joins key/value pairs with the FIX
     * separators. Entries follow HashMap iteration order, not config order. If no field has a
     * value, the result is an empty string, not null.
     */
    public String buildParamsString() {
        if (!hasAlgo()) {
            return null;
        }
        Map result = new HashMap();
        for (AlgoParam p : (List<AlgoParam>) params) {
            p.collectInto(result);
        }
        StringBuilder resultBuilder = new StringBuilder();
        for (String key : (Set<String>) result.keySet()) {
            // The entry separator goes only between pairs, so the string has no leading or
            // trailing separator.
            if (resultBuilder.length() > 0) {
                resultBuilder.append(FixUtils.ENTRY_SEPARATOR);
            }
            resultBuilder.append(key).append(FixUtils.KEY_VALUE_SEPARATOR)
                    .append((String) result.get(key));

        }
        return resultBuilder.toString();
    }

    /**
     * Clearing both lists and lastAlgo together means later walks over params see no stale fields
     * and the next inflate starts afresh.
     */
    public final void hideContainer() {
        if (algoRoot != null) {
            algoRoot.setVisibility(View.GONE);
        }
        params.clear();
        visibleParams.clear();
        lastAlgo = null;
    }

    /**
     * Calls ensureContainerInflated first because container is used right away. The result is
     * visibleParams, or an empty list when there is no algo or the algo has no parameters.
     */
    public List inflateParamRows() {
        ensureContainerInflated();

        String ibalgo = host.getSubtitle();

        // With an unchanged subtitle, the existing rows and their values are kept as they are. Any
        // other subtitle clears the views and both lists before rebuilding.
        if (StringUtils.equalStrings(ibalgo, lastAlgo)) {
            return visibleParams;
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        params.clear();
        visibleParams.clear();

        // hideContainer also hides the root and nulls lastAlgo, so a later subtitle is never
        // treated as already built.
        if (!hasAlgo()) {
            hideContainer();
            return Collections.emptyList();
        }
        AlgoConfig algo = OrderEntryDataHolder.findAlgo(host.getWarnings(),
                ibalgo);
        List configs = algo != null ? algo.params() : Collections
                .emptyList();
        // With no configs, the container is left empty and lastAlgo stays unset, so the next call
        // tries again. The visibility of algoRoot is not changed on this path.
        if (Logger.isEmpty(configs)) {
            Logger.log("AlgoAttributes.inflateIbalgoContainerAndRows: no parameters for " + algo);
            return Collections.emptyList();
        }
        algoRoot.setVisibility(View.VISIBLE);
        lastAlgo = ibalgo;
        for (AlgoParamConfig config : (List<AlgoParamConfig>) configs) {
            String className = config.className();
            View paramRow = null;
            // The config class name picks the row layout and field type. "Double" and "Integer"
            // share DoubleAlgoParam, which reads the class name itself to switch to integer mode.
            if (Logger.textEquals(className, "Boolean")) {
                paramRow = inflater.inflate(LayoutIds.algoBooleanRow, null);
                BooleanAlgoParam sw = new BooleanAlgoParam(config, host,
                        paramRow, ViewIds.algoParamValue, ViewIds.algoParamSwitch,
                        ViewIds.algoParamName, orderListener);
                params.add(sw);
                visibleParams.add(sw);

            } else if (Logger.textEquals(className, "Double") || Logger.textEquals(className, "Integer")) {
                paramRow = inflater.inflate(LayoutIds.algoNumberRow, null);
                DoubleAlgoParam sif = new DoubleAlgoParam(config,
                        dataHolder, host, null, paramRow, ViewIds.algoNumberLabel,
                        ViewIds.algoNumberValue, orderListener, ViewIds.algoNumberEditMinus,
                        ViewIds.algoNumberDialogMinus, ViewIds.algoNumberEditPlus,
                        ViewIds.algoNumberDialogPlus);
                params.add(sif);
                visibleParams.add(sif);

            } else if (Logger.textEquals(className, "String")) {
                paramRow = inflater.inflate(LayoutIds.algoStringRow, null);
                StringAlgoParam se = new StringAlgoParam(config, host,
                        config.options(), paramRow, ViewIds.algoStringLabel,
                        ViewIds.algoStringValue, ViewIds.algoStringEdit,
                        orderListener);
                params.add(se);
                visibleParams.add(se);

            } else if (Logger.textEquals(className, "Time")) {
                paramRow = inflater.inflate(LayoutIds.algoTimeRow, null);
                // Time fields always get the fixed NEW_ORDER_CONTEXT, whatever mode the screen
                // itself is in.
                TimeAlgoParam st = new TimeAlgoParam(config, AlgoAttributes.NEW_ORDER_CONTEXT, host.getActivity(),
                        paramRow, ViewIds.algoTimeLabel,
                        ViewIds.algoTimeValue, orderListener);
                params.add(st);
                visibleParams.add(st);
            }

            // An unknown class name adds no view and no field, only an error log, so the other
            // parameters are still shown.
            if (paramRow != null) {
                container.addView(paramRow);
                TextView name = paramRow.findViewById(ViewIds.algoParamName);
                name.setText(config.displayName());
            } else {
                Logger.error("AlgoAttributes.inflateIbalgoContainerAndRows: unknown class name "
                        + className);
            }
        }
        // Every field built here starts disabled.
        for (AlgoParam p : (List<AlgoParam>) params) {
            p.setEnabled(false);
        }
        return visibleParams;
    }


    /**
     * The root is GONE before the first read-only build and after hideContainer, so that case
     * builds the rows afresh. Later calls update them in place.
     */
    public final void applyParamsFromMap(Map paramMap) {
        ensureContainerInflated();

        // ensureContainerInflated leaves a new root GONE, so the first read-only call always takes
        // the build branch.
        if (algoRoot.getVisibility() == View.GONE) {
            paramRows.clear();
            container.removeAllViews();
            createParamRows(paramMap);
            algoRoot.setVisibility(View.VISIBLE);
        } else {
            updateParamRows(paramMap);
        }
    }

    /**
     * Inflates the stub only once, and a non-null algoRoot marks that this has happened. The root
     * starts GONE, which hides an empty container and lets applyParamsFromMap detect its first
     * build. The title view is optional.
     */
    public final void ensureContainerInflated() {
        if (algoRoot == null) {
            ViewStub ibalgoParamsContainer = (ViewStub) host
                    .findViewById(ViewIds.algoParamsStub);
            ibalgoParamsContainer.setLayoutResource(LayoutIds.algoParamsLayout);

            algoRoot = (ViewGroup) ibalgoParamsContainer.inflate();
            container = algoRoot.findViewById(ViewIds.algoParamsContainer);
            TextView title = algoRoot.findViewById(ViewIds.algoParamsTitle);
            if (title != null) {
                title.setText(StringIds.algoParameters);
            }
            algoRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Each ParamRow adds its own view to container in its constructor. Callers must clear
     * container and paramRows first, as both callers in this class do, or rows would appear twice.
     */
    public final void createParamRows(Map paramMap) {
        for (Map.Entry entry : (Set<Map.Entry>) paramMap.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            ParamRow paramRow = new ParamRow(key, value);
            paramRows.put(key, paramRow);
        }
    }

    /**
     * A non-empty host subtitle is the sign that an algo is selected. The same subtitle is the
     * lookup key passed to findAlgo.
     */
    public final boolean hasAlgo() {
        return StringUtils.isNotEmpty(host.getSubtitle());
    }

    /**
     * With clearValues, defaults are reloaded even when inflateParamRows returned cached rows, so
     * that call overwrites user edits.
     */
    public List refreshParams(boolean clearValues) {
        List<ClickIgnoreWhilePendingListener> result = inflateParamRows();
        if (clearValues) {
            resetToDefaults();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public final void setParamsFromString(String paramsString) {
        // The string is split on the entry separator, and each entry is split on the key/value
        // separator. Entries that do not split into exactly two parts are logged and skipped. For
        // example, three entries where one lacks the key/value separator give a two-key map. A
        // null or empty string gives an empty map, so each unmodified field is set to null, or to
        // MAX_VALUE for double fields.
        Map paramMap = new HashMap();
        if (!StringUtils.isEmpty(paramsString)) {
            List paramStrings = StringUtils.split(paramsString,
                    FixUtils.ENTRY_SEPARATOR, true);
            for (String ps : (List<String>) paramStrings) {
                List paramEntry = StringUtils.split(ps,
                        FixUtils.KEY_VALUE_SEPARATOR, true);
                if (paramEntry.size() == 2) {
                    paramMap.put(paramEntry.get(0), paramEntry.get(1));
                } else {
                    Logger.error("AlgoAttributes.setAlgoParameters: incorrect key/vale par "
                            + ps);
                }
            }
        }
        for (AlgoParam p : (List<AlgoParam>) params) {
            p.applyFromMap(paramMap);
        }
    }

    /**
     * Defaults are loaded before the token is applied, so a string parameter fixed by an order
     * type condition overrides its default.
     */
    public void resetToDefaults() {
        for (AlgoParam p : (List<AlgoParam>) params) {
            p.loadDefault();
        }
        resetEnabledState();
    }

    /**
     * Returns the editable fields only on the inflate path, and an empty list for the read-only
     * and hidden paths. clearValues matters only when the order has no parameter string. Otherwise
     * the string's values are applied.
     */
    @SuppressWarnings("unchecked")
    public List updateForOrder(OrderPreview order, boolean clearValues) {

        Map paramMap = getOrderParamMap(order);
        List result = Collections.emptyList();
        // The read-only path is checked first. An order with a parameter map and an empty string
        // shows name/value rows even when there is no algo subtitle.
        if (!StringUtils.isEmptyMap(paramMap)) {
            applyParamsFromMap(paramMap);
        } else if (order == null || !hasAlgo()) {
            hideContainer();
        } else {
            result = inflateParamRows();
            String paramsString = order.algoParams();
            // Defaults are loaded only on request. With clearValues false and an empty string,
            // setParamsFromString applies an empty map, which clears unmodified fields.
            if (clearValues && StringUtils.isEmpty(paramsString)) {
                resetToDefaults();
            } else {
                setParamsFromString(paramsString);
            }
        }
        return result;
    }

    /**
     * Rows are updated in place only when the key sets match exactly. For example, keys {A,B}
     * followed by {A,B} update the text, while a following {A} clears and rebuilds all rows.
     */
    public final void updateParamRows(Map paramMap) {
        if (StringUtils.equalObjects(paramRows.keySet(), paramMap
                .keySet())) {
            for (Map.Entry entry : (Set<Map.Entry>) paramMap.entrySet()) {
                ((ParamRow) paramRows.get(entry.getKey())).setRowValue(
                        (String) entry.getValue(),
                        (String) entry.getKey());
            }
        } else {
            paramRows.clear();
            container.removeAllViews();
            createParamRows(paramMap);
        }
    }

    /**
     * Switch-backed parameter. The disabled flag is set by a matching hidden order type condition.
     * While it is set, the row is invisible, isActive is false, map values are not applied and no
     * key is collected.
     */
    public static class BooleanAlgoParam extends SwitchEntryField
            implements AlgoParam {

        public final AlgoParamConfig param;
        public boolean disabled;

        public BooleanAlgoParam(AlgoParamConfig param,
                                EntryHost context, View parent, int entryViewId,
                                int switchViewId, int nameId, Listener orderListener) {
            super(context, parent, entryViewId, switchViewId, nameId,
                    orderListener);
            this.param = param;
            // Starts off so that the field holds a value before any default or map is applied.
            setBooleanValue(false);
            bindInfoButton(this, param);
        }


        @Override
        public void setValue(Object value) {
            setBooleanValue((Boolean) value);
        }

        @Override
        public void applyValue(Object value) {

        }

        @Override
        public void onValueChanged(Object value) {
            onBooleanChanged((Boolean) value);
        }

        public void onBooleanChanged(Boolean value) {
        }

        @Override
        public Boolean parseValue(String string) {
            return FixFieldUtils.parseBoolean(string);
        }

        /**
         * A null value is stored as false, so the switch never holds null.
         */
        public void setBooleanValue(Boolean booleanValue) {
            super.setValue(booleanValue != null ? booleanValue
                    : false);
        }

        @Override
        public boolean isActive() {
            return super.isActive() && !disabled;
        }

        
        @Override
        public AlgoParamConfig getConfig() {
            return param;
        }

        
        @Override
        public void applyOrderToken(OrderTypeToken token) {
            // The first condition that matches the token and is marked hidden disables the field.
            // A matching condition that is not hidden has no effect here.
            boolean shouldDisable = false;

            List pce = param.conditions();
            if (Logger.isNotEmpty(pce)) {
                pc: for (AlgoParamRule p : (List<AlgoParamRule>) pce) {
                    if (StringUtils.equalObjects(p.orderType(), token) && p.isHidden()) {
                        shouldDisable = true;
                        Logger.trace(String.format(
                                "AlgoSwitchParam.enabledConditions: Hide %s (%s) due '%s'",
                                param.displayName(), param.key(), p), true);
                        break pc;
                    }
                }
            }
            // Visibility is touched only when the disabled state actually changes.
            if (disabled != shouldDisable) {
                disabled = shouldDisable;
                setVisible(!shouldDisable);
            }
        }

        
        @Override
        public void loadDefault() {
            // An empty default leaves the current value, for example the false set in the
            // constructor.
            String dv = param.defaultValue();
            if (StringUtils.isNotEmpty(dv)) {
                setBooleanValue(StringUtils
                        .parseBoolean(dv));
            }
        }

        
        @Override
        public void applyFromMap(Map paramMap) {
            if (!disabled) {
                // The map value is applied between disableListener and enableListener.
                disableListener();
                applyParamValue(this, param, paramMap);
                enableListener();
            }
        }

        
        @Override
        public void collectInto(Map paramMap) {
            if (!disabled) {
                collectParamValue(this, paramMap);
            }
        }

        @Override
        public String getValueString() {
            return FixFieldUtils.formatBoolean(getValue());

        }

        @Override
        public int getFlags() {
            return 0;
        }


    }

    /**
     * Numeric parameter for "Double" and "Integer" configs. Its rules are built locally: the
     * default rules for integers and rules keyed "0.01" for decimals. The config min and max pass
     * through these price rules. setOrderRules is overridden to do nothing, so the rules cannot be
     * replaced after construction.
     */
    public static class DoubleAlgoParam extends RulesOrderEntryField
            implements AlgoParam {

        public final AlgoParamConfig param;
        public final OrderRulesResponse rules;
        public final PriceValue minRule;
        public final PriceValue maxRule;
        public final boolean isInteger;

        public DoubleAlgoParam(
                AlgoParamConfig param, OrderEntryDataHolder dataHolder,
                OrderEntryActivity host,
                ArrayList selectables, View viewHolder, int labelId,
                int valueId, Listener orderListener,
                int editMinusId, int dialogMinusId, int editPlusId,
                int dialogPlusId) {
            super(dataHolder, host, selectables, viewHolder, labelId,
                    valueId, orderListener, editMinusId, dialogMinusId,
                    editPlusId, dialogPlusId);
            this.param = param;
            this.isInteger = Logger.textEquals(param.className(), "Integer");
            configureInputType();
            rules = isInteger ? OrderRulesResponse.createDefault() : OrderRulesResponse
                    .createWithKey("0.01");
            // Calls the superclass directly because this class's own setOrderRules ignores its
            // argument.
            super.setOrderRules(rules);
            AppLocale algoRule = rules.getPriceRules();
            this.minRule = algoRule.ruleFor(param.minValue());
            this.maxRule = algoRule.ruleFor(param.maxValue());
            // When the config max is unset, the price rules are marked unlimited.
            if (Logger.isUnset(maxRule.value())) {
                algoRule.setUnlimited(true);
            }
            setValue(Double.MAX_VALUE);
            bindInfoButton(this, param);
        }

        
        @Override
        public AlgoParamConfig getConfig() {
            return param;
        }

        
        @Override
        public PriceValue getBidRule() {
            return minRule;
        }

        @Override
        public void applyValue(Object value) {

        }

        
        @Override
        public void loadDefault() {
            String dv = param.defaultValue();

            // A default string is parsed with the price rules, giving 0 if it does not parse.
            // Without a default, a required field with a set max takes the max, and any other
            // field takes Double.MAX_VALUE. For example, a required field with no default and a
            // max of 100 loads 100.
            double priceValue = 0;
            boolean hasMaxRule = !Logger.isUnset(maxRule
                    .value());

            if (StringUtils.isNotEmpty(dv)) {
                PriceValue rule = rules.getPriceRules().parse(dv);
                priceValue = rule != null ? rule.value() : 0;
            } else if (hasMaxRule && param.isRequired()) {
                priceValue = maxRule.value();
            } else {
                priceValue = Double.MAX_VALUE;
            }
            setValue(priceValue);
        }

        
        @Override
        public void applyFromMap(Map paramMap) {
            applyParamValue(this, param, paramMap);
        }

        
        @Override
        public void collectInto(Map paramMap) {
            collectParamValue(this, paramMap);
        }

        @Override
        public OrderRulesResponse getOrderRules() {
            return rules;
        }

        
        @Override
        public void setOrderRules(OrderRulesResponse rules) {
        }

        /**
         * Integer mode truncates through intValue, so 12.7 becomes "12". An unset or null value
         * gives null, and collectParamValue then skips the key.
         */
        @Override
        public String getValueString() {
            Double value = getValue();
            if (!Logger.isUnsetOrNull(value)) {
                return isInteger ? Integer.toString(value.intValue())
                        : formatAmount(value);
            }
            return null;
        }

        /**
         * A missing amount is invalid only when the parameter is required. Each bound is checked
         * only when both the amount and that bound are set, and both bounds are inclusive. For
         * example, with min 1 and max 10, 0.5 fails, 10 passes and 10.5 fails.
         */
        @Override
        public boolean isValidAmount(Double amount) {
            if (Logger.isUnsetOrNull(amount) && param.isRequired()) {
                return false;
            }
            double min = minRule.value();
            if (!Logger.isUnsetOrNull(amount) && !Logger.isUnset(min)
                    && amount < min) {
                return false;
            }
            double max = maxRule.value();
            return Logger.isUnsetOrNull(amount) || Logger.isUnset(max)
                    || !(amount > max);
        }

        
        @Override
        public Double getDefaultPrice() {
            return 0d;
        }

        
        @Override
        public String formatAmount(Double amount) {
            // Integer mode gives an empty string for an unset or null amount and the integer
            // digits otherwise. Decimal mode uses the superclass format.
            return isInteger ? Logger.isUnsetOrNull(amount) ? ""
                    : String.valueOf(amount.intValue())
                    : super.formatAmount(amount);
        }

        
        @Override
        public boolean isRequired() {
            return param.isRequired();
        }

        
        @Override
        public String formatValue(Object value) {
            return formatAmount((Double) value);
        }

        
        /**
         * Integer fields get a NumericInputDialog, whose wheel labels use plain number formatting.
         * Decimal fields use the superclass dialog.
         */
        @Override
        public Dialog createDialog(Activity createActivity,
                                   View viewForPopup, AppLocale priceRule,
                                   PriceValue askRule, PriceValue bidRule,
                                   boolean showAlgoPopup) {
            return isInteger ? new NumericInputDialog(createActivity, priceRule,
                    askRule, bidRule, getAskRule(), getBidRule(), this,
                    null, getParentField()
                    .contentView(), viewForPopup, false, getDataHolder(),
                    showAlgoPopup) : super.createDialog(createActivity,
                    viewForPopup, priceRule, askRule, bidRule, showAlgoPopup);
        }

        /**
         * The decimal flag is added only for non-integer fields. If no input view exists, nothing
         * is changed.
         */
        public final void configureInputType() {
            TextView editText = getInputView();
            if (editText != null) {

                editText.setInputType(isInteger ?

                        InputType.TYPE_CLASS_NUMBER
                        : InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        }

        @Override
        public int getFlags() {
            return 0;
        }

        @Override
        public int getValueViewId() {
            return ViewIds.algoParamValue;
        }

        @Override
        public boolean showsDialog() {
            return false;
        }

        
        @Override
        public boolean isValidValue(Object value) {
            return isValidAmount((Double) value);
        }

        
        @Override
        public boolean isZeroAllowed() {
            return true;
        }

    }

    /**
     * Record wheel dialog whose wheel labels use OrderRulesResponse.formatNumber.
     */
    public static class NumericInputDialog extends RecordWheelDialog {

        public NumericInputDialog(
                Activity activity, AppLocale convertRule, PriceValue askRule,
                PriceValue bidRule, PriceValue actualAskRule, PriceValue actualBidRule,
                OrderField listener, Record record,
                ViewGroup root, View anchorView, boolean restoreDialog, OrderSideAware orderSide,
                boolean isAlgoPopup) {
            super(activity, convertRule, askRule, bidRule, actualAskRule,
                    actualBidRule, listener, record, root, anchorView, restoreDialog, orderSide, isAlgoPopup);
        }

        @Override
        public PriceWheelControllerForDropDown createWheel(ViewGroup root,
                                                              double initialPrice, AppLocale priceRule, Record record,
                                                              boolean fillValues, OrderSideAware orderSide,
                                                              OrderField listener,
                                                              boolean requestFocus) {

            return new PriceWheelControllerForDropDown(root, initialPrice,
                    priceRule, record, fillValues, orderSide, listener,
                    requestFocus) {

                @Override
                public String formatLabel(double price) {
                    return OrderRulesResponse.formatNumber(price);
                }
            };
        }

    }

    /**
     * Text parameter whose value is stored and collected exactly as typed. Order type conditions
     * can fix its value and lock editing.
     */
    public static class StringAlgoParam extends TextEntryField
            implements AlgoParam {

        public final AlgoParamConfig param;

        public StringAlgoParam(AlgoParamConfig param,
                               EntryHost host, List selectables,
                               View viewHolder, int labelId, int valueId,
                               int editTextId, Listener orderListener) {
            super(host, selectables, viewHolder, labelId, valueId,
                    editTextId, orderListener);
            this.param = param;
            bindInfoButton(this, param);
        }


        @Override
        public void applyValue(Object value) {

        }

        @Override
        public String formatValue(Object value) {
            return formatString((String) value);
        }

        
        @Override
        public String parseValue(String string) {
            return string;
        }

        public String formatString(String realValue) {
            return realValue;
        }

        
        @Override
        public AlgoParamConfig getConfig() {
            return param;
        }

        
        @Override
        public void applyOrderToken(OrderTypeToken token) {
            // Walks the conditions that match the token and stops at the first one with a
            // non-empty value. A matching condition with an empty value does not stop the walk.
            // When a value is found, it is set and editing is turned off. Otherwise the field is
            // editable.
            String value = null;
            List pce = param.conditions();
            if (Logger.isNotEmpty(pce)) {
                pc: for (AlgoParamRule p : (List<AlgoParamRule>) pce) {
                    if (StringUtils.equalObjects(p.orderType(), token)) {
                        value = p.value();
                        Logger.trace(String
                                .format("AlgoStringParam.enabledConditions: %s (%s) set '%s' due '%s'",
                                        param.displayName(), param.key(), value, p), true);

                        if (StringUtils.isNotEmpty(value)) {
                            break pc;
                        }

                    }
                }
            }
            if (StringUtils.isNotEmpty(value)) {
                setValue(value);
            }
            setEditable(StringUtils.isEmpty(value));
        }


        /**
         * An empty default leaves the current text unchanged.
         */
        @Override
        public void loadDefault() {
            if (StringUtils.isNotEmpty(param.defaultValue())) {
                setValue(param.defaultValue());
            }
        }

        
        @Override
        public void applyFromMap(Map paramMap) {
            applyParamValue(this, param, paramMap);
        }

        
        @Override
        public void collectInto(Map paramMap) {
            collectParamValue(this, paramMap);
        }

        @Override
        public String getValueString() {
            return getValueText();
        }

        @Override
        public int getFlags() {
            return 0;
        }


    }

    /**
     * Time parameter whose string form is epoch milliseconds. The constructor clears the value and
     * starts the row view GONE before calling setToCurrentIfNew.
     */
    public static class TimeAlgoParam extends OrderTimeItem implements
            AlgoParam {

        public final AlgoParamConfig param;

        public TimeAlgoParam(AlgoParamConfig param, OrderEntryMode entryMode,
                             Activity activity, View viewHolder, int labelId, int valueId,
                             Listener orderListener) {
            super(entryMode, activity, viewHolder, labelId, valueId,
                    orderListener);
            this.param = param;
            setCalendarValue(null);
            getView().setVisibility(View.GONE);
            setToCurrentIfNew();
            bindInfoButton(this, param);
        }


        @Override
        public void setValue(Object value) {
            setCalendarValue((Calendar) value);
        }

        @Override
        public void applyValue(Object value) {

        }

        
        @Override
        public Calendar parseValue(String string) {
            // The parsed milliseconds become a Calendar in the default time zone. Empty text or a
            // number that parses as unset gives null.
            if (StringUtils.isEmpty(string)) {
                return null;
            } else {
                long millis = NumberUtils.parseLong(string);
                if (!Logger.isUnsetLong(millis)) {
                    Calendar order = Calendar.getInstance();
                    order.setTimeInMillis(millis);
                    return order;
                }
            }
            return null;
        }

        
        @Override
        public AlgoParamConfig getConfig() {
            return param;
        }

        
        @Override
        public void loadDefault() {
            String dv = param.defaultValue();
            Calendar value = null;
            if (StringUtils.isNotEmpty(dv)) {
                value = parseValue(dv);
            }

            if (value != null) {
                setCalendarValue(value);
            }
        }

        
        @Override
        public void applyFromMap(Map paramMap) {
            applyParamValue(this, param, paramMap);
        }

        
        @Override
        public void collectInto(Map paramMap) {
            collectParamValue(this, paramMap);
        }

        @Override
        public String getValueString() {
            // Gives epoch milliseconds as a decimal string, the same form parseValue reads back.
            Calendar date = getValue();
            return date != null ? Long.toString(date.getTime().getTime())
                    : null;
        }

        /**
         * Every set, including those from the constructor and from defaults, also calls
         * setNotDefault.
         */
        @Override
        public void setCalendarValue(Calendar calendar) {
            super.setCalendarValue(calendar);
            setNotDefault();
        }

        @Override
        public int getFlags() {
            return 0;
        }


    }

    /**
     * Common contract the container uses to drive every editable row, whatever its type. Rows
     * without order type conditions inherit the no-op applyOrderToken.
     */
    public interface AlgoParam {

        AlgoParamConfig getConfig();

        default void applyOrderToken(OrderTypeToken token) {

        }

        void loadDefault();

        void applyFromMap(Map paramMap);

        String getValueString();

        void collectInto(Map paramMap);

        void setEnabled(boolean enabled);
    }

    // Read-only row showing one parameter name and its value
    public class ParamRow {

        /**
         * Kept so that setRowValue can change the value text after the row is built.
         */
        public TextView valueView;

        /**
         * Uses the outer instance's inflater and container. It inflates with container as the
         * parent but does not attach, then adds the row itself. The value's description is keyed
         * by the name plus "_VALUE".
         */
        public ParamRow(String name, String value) {
            ViewGroup paramRow = (ViewGroup) inflater.inflate(
                    LayoutIds.algoReadOnlyRow, container, false);
            TextView nameView = paramRow.findViewById(ViewIds.algoParamName);
            nameView.setText(name);
            valueView = paramRow.findViewById(ViewIds.algoParamValueText);
            setRowValue(value, name);
            container.addView(paramRow);
            BaseUIUtil.setDescriptionByMode(nameView,
                    name, name + "_VALUE");


        }

        /**
         * Updates the text and the description together so that they stay in step.
         */
        public void setRowValue(String value, String name) {
            valueView.setText(value);
            BaseUIUtil.setDescriptionByMode(valueView, value, name
                    + "_VALUE");
        }
    }


}
