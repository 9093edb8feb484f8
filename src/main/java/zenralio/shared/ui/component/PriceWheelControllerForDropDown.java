/*
 * Drives a drop-down price wheel: it formats and parses wheel labels through the AppLocale price
 * rules, widens the lower bound according to those rules before columns are built, and ignores
 * placeholder text entered from the wheel. When a Record is supplied, a header shows live bid, ask
 * and last quotes with an exchange note, and the same quotes are pushed into every wheel item. The
 * record subscription is created when the first wheel row is built and dropped in release. Header
 * controls route clicks to the matching quote label, to a new-order request, or to clearing the
 * current value.
 */
package zenralio.shared.ui.component;

import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.AndroidResources;
import app.resources.ids.ColorIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import zenralio.shared.activity.orders.OrderField;
import zenralio.shared.activity.orders.OrderSideAware;
import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.activity.dalvarel.PriceWheelTextViewContainer;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.DismissableDialog;

import control.AppLocale;
import control.PriceValue;
import control.Record;
import control.RecordFieldSource;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import orders.Order;
import orders.OrderTypeToken;

import utils.Logger;

import strings.StringUtils;

public class PriceWheelControllerForDropDown extends NumericAxisFormatter implements DismissableDialog {

    private final OrderSideAware orderController;
    private final OrderField orderForm;
    private final PriceHeaderView header;
    /**
     * Record fields the subscription asks for.
     */
    private static final IntFlags DEFAULT_STYLE = new IntFlags(ColumnIds.BID, ColumnIds.ASK, ColumnIds.ASK_SIZE);
    /**
     * Placeholder the header shows for a missing quote; it is also filtered out in onTextEntered.
     */
    private static final String EMPTY_TEXT = AndroidResources.getString(StringIds.empty_value);
    private final AppLocale priceRules;
    private final boolean allowCustom;
    private final Record record;
    /**
     * Shared record listener, created once by the first PriceWheelRow built while a header exists,
     * and unsubscribed in release.
     */
    private RecordFieldSource listener;

    public PriceWheelControllerForDropDown(ViewGroup root, double stepSize, AppLocale priceRules, Record record, boolean showText, OrderSideAware orderController, OrderField orderForm, boolean allowCustom) {
        super(root, stepSize, showText);
        this.orderController = orderController;
        this.orderForm = orderForm;
        this.priceRules = priceRules;
        this.record = record;
        // The wheel root doubles as the header's root view, whose width the header later sets to
        // MATCH_PARENT.
        final View btnDone = root.findViewById(ViewIds.wheel_root);
        final View topRow = root.findViewById(ViewIds.header_panel);
        final View fallbackRow = topRow.findViewById(ViewIds.header_labels);
        // Quote labels stay hidden until the header's first update makes them visible.
        fallbackRow.setVisibility(View.GONE);
        boolean hasRecord = hasRecord();
        topRow.setVisibility(hasRecord ? View.VISIBLE : View.GONE);
        // No record means no header, which in turn means PriceWheelRow never subscribes a
        // listener.
        header = hasRecord ? new PriceHeaderView(topRow, btnDone, showText, orderForm.isPriceAdjustable(), orderController.side()) : null;
        this.allowCustom = allowCustom;
    }

    @Override
    public WheelView createRowView(View.OnClickListener itemListener, String text) {
        // Rows get a text label only when custom entry is allowed.
        return new PriceWheelRow(getRoot(), itemListener, allowCustom ? text : null);
    }

    @Override
    public void onTextEntered(String s) {
        if (!StringUtils.isEqual(s, EMPTY_TEXT))
            super.onTextEntered(s);
        else
            Logger.debug("PriceWheelConrollerForDropDown.onItemClicked ignored " + s);
    }

    @Override
    public String formatLabel(double value) {
        // Wheel values count steps, so the label is value times the step, e.g. 205 with step 0.05
        // shows as 10.25 in the rules' format; Double.MIN_VALUE marks a blank row.
        return value != Double.MIN_VALUE ? OrderUtils.formatPrice(Double.valueOf(value * getStep()), priceRules) : AppLocale.BLANK_TEXT;
    }

    @Override
    public Double parseValue(String s) {
        if (AppLocale.isBlank(s))
            return AppLocale.NO_VALUE;
        final PriceValue value = priceRules.parse(s);
        // The price rules' parser goes first, then the inherited parser; a value AppLocale flags
        // as invalid becomes null.
        double parsedValue = value != null ? value.getValue() : super.parseValue(s);
        return AppLocale.isInvalid(parsedValue) ? null : parsedValue;
    }

    @Override
    public void release() {
        if (record != null && listener != null)
            record.unsubscribe(listener);
    }

    private void sendOrderRequest() {
        orderController.applyOrder(new Order(OrderTypeToken.NEW_ORDER.getParams()), true);
    }

    public boolean hasRecord() {
        return record != null;
    }

    @Override
    public TemperatureRange[] buildColumns(PriceScale priceScale) {
        // Lower bound of the wheel depends on the price rules
        final double min;
        // An unbounded minimum becomes -1000000, a zero-minimum rule becomes 0, and otherwise the
        // scale's own minimum is kept.
        if (priceRules.isMinUnbounded())
            min = -1000000;
        else if (priceRules.isMinZero())
            min = 0;
        else
            min = priceScale.getMinValue();
        // Works on a copy so the caller's scale is not changed; the copy has no ticks or ruleId.
        priceScale = priceScale.copy().setMinValue(min);
        // The start value is raised to the new minimum so the wheel never opens below its first
        // row.
        if (priceScale.getStartValue() < min)
            priceScale.setStartValue(min);
        return super.buildColumns(priceScale);
    }

    /**
     * Uses the Handler to post header updates, so refreshes run on the looper of the thread that
     * built it.
     */
    private class PriceHeaderView extends Handler {

        private final View root;
        private final View leftButton;
        private final View rightButton;
        private final View cancelButton;
        private final View setButton;
        private final TextView footnoteView;
        private final TextView leftLabel;
        private final TextView centerLabel;
        private final TextView rightLabel;
        private final TextView fallbackLabel;
        private final View topRow;
        private final View bottomRow;
        private String firstValue;
        private String secondValue;
        private String thirdValue;
        private String footnote;
        private final View headerRow;
        private final TextView leftTitle;
        private final TextView centerTitle;
        private final TextView rightTitle;
        private final TextView leftNote;
        private final TextView centerNote;

        private final Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                // An empty quote shows the placeholder and hides the note that goes with that
                // column.
                if (StringUtils.isNotEmpty(firstValue))
                    leftLabel.setText(firstValue);
                else {
                    leftLabel.setText(EMPTY_TEXT);
                    if (footnoteView != null)
                        footnoteView.setVisibility(View.GONE);
                }
                if (StringUtils.isNotEmpty(secondValue))
                    centerLabel.setText(secondValue);
                else {
                    centerLabel.setText(EMPTY_TEXT);
                    if (leftNote != null)
                        leftNote.setVisibility(View.GONE);
                }
                if (StringUtils.isNotEmpty(thirdValue) && StringUtils.isNotEmpty(firstValue) && StringUtils.isNotEmpty(secondValue)) {
                    // The last price is shown only when bid and ask are present too and it differs
                    // from both; otherwise the placeholder is shown.
                    rightLabel.setText(!StringUtils.isEqual(thirdValue, secondValue) && !StringUtils.isEqual(thirdValue, firstValue) ? thirdValue : EMPTY_TEXT);
                } else {
                    rightLabel.setText(EMPTY_TEXT);
                    if (centerNote != null)
                        centerNote.setVisibility(View.GONE);
                }
                // Each note gets the exchange text only when its column has a value.
                if (leftNote != null && StringUtils.isNotEmpty(secondValue)) {
                    PriceWheelTextViewContainer.fitText(footnote, leftNote);
                }
                if (centerNote != null && StringUtils.isNotEmpty(thirdValue) && StringUtils.isNotEmpty(firstValue) && StringUtils.isNotEmpty(secondValue)) {
                    PriceWheelTextViewContainer.fitText(footnote, centerNote);
                }
                if (footnoteView != null && StringUtils.isNotEmpty(firstValue))
                    PriceWheelTextViewContainer.fitText(footnote, footnoteView);
                if (headerRow.getVisibility() != View.VISIBLE)
                    headerRow.setVisibility(View.VISIBLE);

                // Makes the wheel root fill its parent's width once quotes are shown.
                root.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        };

        private PriceHeaderView(View container, View root, boolean showText, boolean adjustable, char side) {
            this.root = root;
            leftButton = container.findViewById(ViewIds.left_button);
            rightButton = container.findViewById(ViewIds.right_button);
            cancelButton = container.findViewById(ViewIds.center_button);
            setButton = container.findViewById(ViewIds.set_button);
            leftLabel = container.findViewById(ViewIds.left_label);
            centerLabel = container.findViewById(ViewIds.center_label);
            rightLabel = container.findViewById(ViewIds.right_label);
            fallbackLabel = container.findViewById(ViewIds.fallback_label);
            topRow = container.findViewById(ViewIds.top_row);
            bottomRow = container.findViewById(ViewIds.bottom_row);
            leftTitle = container.findViewById(ViewIds.left_title);
            centerTitle = container.findViewById(ViewIds.center_title);
            rightTitle = container.findViewById(ViewIds.right_title);
            leftNote = container.findViewById(ViewIds.left_note);
            centerNote = container.findViewById(ViewIds.center_note);
            footnoteView = container.findViewById(ViewIds.footnote);

            if (leftNote != null)
                leftNote.setVisibility(View.GONE);
            if (centerNote != null)
                centerNote.setVisibility(View.GONE);
            if (footnoteView != null)
                footnoteView.setVisibility(View.GONE);
            // Titles are upper-cased at runtime rather than taken as stored.
            leftTitle.setText(AndroidResources.getString(StringIds.left_title).toUpperCase());
            centerTitle.setText(AndroidResources.getString(StringIds.center_title).toUpperCase());
            rightTitle.setText(AndroidResources.getString(StringIds.right_title).toUpperCase());
            headerRow = container.findViewById(ViewIds.header_labels);
            leftLabel.setText("");
            centerLabel.setText("");
            rightLabel.setText("");
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each quote button forwards its label so onTextClicked can pick up that
                    // price; the top and bottom rows send a new order and pass null, and any other
                    // view, such as the fallback label or the container, passes itself.
                    final View textView;
                    if (v == leftButton)
                        textView = leftLabel;
                    else if (v == cancelButton)
                        textView = centerLabel;
                    else if (v == rightButton)
                        textView = rightLabel;
                    else if (v== topRow || v == bottomRow) {
                        sendOrderRequest();
                        textView = null;
                    }
                    else
                        textView = v;
                    onTextClicked(textView);
                }
            };

            leftButton.setOnClickListener(listener);
            cancelButton.setOnClickListener(listener);
            rightButton.setOnClickListener(listener);
            fallbackLabel.setOnClickListener(listener);
            topRow.setOnClickListener(listener);
            bottomRow.setOnClickListener(listener);

            BaseUIUtil.setVisibleOrGone(fallbackLabel, showText);
            // Only the row for the order's side is shown: top for 'B', bottom for 'S', and neither
            // unless the price is adjustable.
            BaseUIUtil.setVisibleOrGone(topRow, adjustable && side == Character.valueOf('B'));
            BaseUIUtil.setVisibleOrGone(bottomRow, adjustable && side == Character.valueOf('S'));
            container.setOnClickListener(listener);
            final boolean show = orderForm.canSetValue();
            BaseUIUtil.setVisibleOrGone(setButton, show);
            if (show) {
                // The set button clears the form value, applies a clear-order request with false,
                // and then reports the click.
                setButton.setOnClickListener(v -> {
                    orderForm.setValue(null);
                    orderController.applyOrder(new Order(OrderTypeToken.CLEAR_ORDER.getParams()), false);
                    onTextClicked(v);
                });
            }
        }

        public void update(String b1, String b2, String b3, String exchange) {
            setValues(b1, b2, b3, exchange);
        }

        private void setValues(String b1, String b2, String b3, String exchange) {
            firstValue = b1;
            secondValue = b2;
            thirdValue = b3;
            footnote = exchange;
            // Each call stores the latest values and posts a refresh 100 ms later; the runnable
            // reads the fields when it runs, so it shows the newest values.
            postDelayed(updateRunnable, 100);
        }
    }

    private final class PriceWheelRow extends SelectableWheelView {

        private final String label;

        public PriceWheelRow(ViewGroup parent, View.OnClickListener listener, String label) {
            super(parent, listener, label);
            this.label = label;
            // Only the first row built while a header exists creates and subscribes the shared
            // listener, so the label it pushes into items is that row's label.
            if (header != null && PriceWheelControllerForDropDown.this.listener == null) {
                PriceWheelControllerForDropDown.this.listener = new RecordFieldSource() {

                    @Override
                    public IntFlags getFields() {
                        return DEFAULT_STYLE;
                    }

                    @Override
                    public void onRecordChanged(Record record) {
                        // Quotes are read from the controller's record, while the exchange comes
                        // from the record passed to the callback.
                        final Record source = PriceWheelControllerForDropDown.this.record;
                        final String bid = formatText(source.getBid());
                        final String ask = formatText(source.getAsk());
                        // A missing last trade becomes the placeholder; a missing bid or ask
                        // becomes null, which the header also shows as the placeholder.
                        final String last = StringUtils.isNotEmpty(source.getLastTrade()) ? formatText(source.getLastTrade()) : EMPTY_TEXT;
                        final String exchange = record.getExchange();
                        header.update(bid, ask, last, exchange);

                        final LinearLayout itemContainer = getItemContainer();
                        // Item updates are posted to the item container, and the loop casts every
                        // child to PriceWheelTextViewContainer.
                        itemContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < itemContainer.getChildCount(); i++) {
                                    final PriceWheelTextViewContainer itemHolder = (PriceWheelTextViewContainer) itemContainer.getChildAt(i);
                                    itemHolder.setValues(bid, ask, last, label, exchange);
                                }
                            }
                        });
                    }
                };
                record.subscribe(PriceWheelControllerForDropDown.this.listener);
            }
        }

        @Override
        public void loadResources(final Resources resources) {
            super.loadResources(resources);
            setTextSize(AndroidResources.getDimensionPixels(ColorIds.wheel_text_size));
            // A selection resource of 0 is set on every row.
            setSelectionResId(0);
        }

        @Override
        public ItemHolder createItemHolder(final LayoutInflater inflater) {
            final PriceWheelTextViewContainer itemContainer = (PriceWheelTextViewContainer) inflater.inflate(LayoutIds.price_wheel_item, null, false);
            // New items start with no quotes and only the row label until the first record change
            // arrives.
            itemContainer.setValues(null, null, null, label, null);
            return new ItemHolder(itemContainer.getItemView(), itemContainer);
        }

        private String formatText(String text) {
            // Raw quote text goes through parseValue and formatLabel so quotes appear in the same
            // format as wheel labels; empty text yields null.
            return StringUtils.isNotEmpty(text)
                    ? formatLabel(parseValue(text, Double.MAX_VALUE)).trim()
                    : null;
        }
    }
}
