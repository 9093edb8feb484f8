package app.dalvarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.shared.activity.orders.DecimalEntryField;
import zenralio.shared.ui.component.NumericAxisFormatter;
import zenralio.shared.ui.component.PriceScale;
import zenralio.shared.ui.component.SelectableWheelView;
import zenralio.shared.ui.component.TemperatureRange;
import zenralio.shared.ui.component.WheelPickerPanel;
import zenralio.shared.ui.component.WheelView;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;
import app.resources.AndroidResources;
import strings.StringUtils;

/**
 * {@link OrderWheelDialog} for price input on order-entry screens.
 *
 * <p>Adds two shortcut buttons whose text is parsed by the originating {@link DecimalEntryField} and
 * passed straight to the select listener, and binds a {@link NumericAxisFormatter} wheel.</p>
 *
 * @see OrderWheelDialog
 * @see DefaultWheelDialog
 */
public class PriceWheelDialog
        extends OrderWheelDialog {
    /**
     * createWheel sets this during the super constructor. It must have no initializer, or the
     * value would be reset to null once super returns.
     */
    public SelectableWheelView priceInput;
    public final DecimalEntryField order;

    /**
     * Creates a price-wheel dialog.  Configures the wheel step from the {@code order} field's
     * tick size and highlights the shortcut button matching the current text.
     *
     * @param context the dialog owner activity
     * @param data initialization intent
     * @param listener shared select listener
     * @param rootView root view group
     * @param order the order field being edited
     * @param anchor view used for popup positioning
     */
    public PriceWheelDialog(Activity context,
                            Intent data,
                            final WheelSelectListener listener,
                            ViewGroup rootView,
                            DecimalEntryField order,
                            View anchor
    ) {
        // bindContent, configure and computeHeight all run inside this call, before order is
        // assigned. Only code called later, such as parseValue, may read this.order.
        super(context, data, listener, rootView, anchor);
        ((NumericAxisFormatter) getContent())
                .setStep(order.getTickSize());

        String prevText = StringUtils.nullToEmpty(order.getDisplayText())
                                     .trim();

        // This is null if createWheel was not reached while binding.
        if (priceInput != null) {
            priceInput.setSelectedText(prevText);
        }

        this.order = order;

        View.OnClickListener buttonHandler
                = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each shortcut button's own text is parsed, so one handler serves both buttons.
                // The parsed value may be null.
                Double value = PriceWheelDialog.this.order.parseValue(
                        ((TextView) v).getText()
                                      .toString()
                );

                // The value goes straight to the listener, bypassing the wheel and confirm(), so
                // submitInput is not called.
                listener.onValueSelected(PriceWheelDialog.this, value == null
                        ? null
                        : value);
            }
        };

        WheelPickerPanel view = getContent();
        View zeroButton = view.findChild(ViewIds.zero_button);
        zeroButton.setOnClickListener(buttonHandler);

        View maxButton = view.findChild(ViewIds.null_button);
        maxButton.setOnClickListener(buttonHandler);

        // Each constant is compared with the trimmed field text. When neither matches, no button
        // is highlighted.
        if (StringUtils.textEquals(prevText, DecimalEntryField.ZERO_TEXT)) {
            // highlight
            zeroButton.setBackgroundDrawable(AndroidResources.getDrawable(DrawableIds.selected_button_background));
        } else if (StringUtils.textEquals(prevText, DecimalEntryField.NULL_TEXT)) {
            // highlight
            maxButton.setBackgroundDrawable(AndroidResources.getDrawable(DrawableIds.selected_button_background));
        }
    }

    /**
     * @param data initialization intent
     * @return base height minus two row heights
     */
    @Override
    public int computeHeight(Intent data) {
        // Example: a base of 1000 px with 40 px rows gives 920 px. loadIntent then sets 22 visible
        // rows, and configure lowers that to 20.
        return super.computeHeight(data) - getRowHeight() * 2;
    }

    @Override
    public ViewGroup createContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (ViewGroup) inflater.inflate(LayoutIds.price_wheel_dialog, null);
    }

    /**
     * Binds a {@link NumericAxisFormatter} whose column is wide enough for the shortcut texts
     * and which shows two rows fewer than the base scale.
     */
    @Override
    public void bindContent(ViewGroup parent) {
        setWheel(new NumericAxisFormatter(parent, 1.0) {
            @Override
            public double parseValue(CharSequence input, double fallback) {
                String text = input.toString();
                Double value = fallback;

                // Blank text keeps the caller's fallback; any other text is parsed by the order
                // field.
                if (StringUtils.hasText(text)) {
                    value = PriceWheelDialog.this.order.parseValue(text);
                }

                return value == null
                        ? Double.MAX_VALUE
                        : value;
            }

            @Override
            public WheelView createWheel() {
                WheelView view = super.createWheel();
                PriceWheelDialog.this.priceInput = (SelectableWheelView) view;

                return view;
            }

            @Override
            public TemperatureRange[] buildColumns(PriceScale scale) {
                TemperatureRange range = new TemperatureRange(scale) {
                    @Override
                    public int getLastIndex() {
                        // The column is at least as wide as the longer trimmed shortcut text. For
                        // example, a base of 5 and a 7-character text give 7.
                        return Math.max(
                                Math.max(
                                        super.getLastIndex(),
                                        DecimalEntryField.NULL_TEXT
                                                .trim()
                                                .length()
                                ),
                                DecimalEntryField.ZERO_TEXT
                                        .trim()
                                        .length()
                        );
                    }
                };
                TemperatureRange[] arr = {range};

                centerColumn(scale.getVisibleRows(), arr);

                return arr;
            }

            @Override
            public void configure(PriceScale scale) {
                Integer visibleRows = scale.getVisibleRows();
                // These are adjusted before super.configure, so the base setup uses two fewer rows
                // and a minimum of one step. For example, a step of 0.05 makes the wheel start at
                // 0.05.
                scale.setVisibleRows(visibleRows - 2);
                scale.setMinValue(scale.getStepSize());
                super.configure(scale);
            }
        });
    }
}
