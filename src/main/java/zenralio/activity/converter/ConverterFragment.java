/*
 * Runs the currency converter screen on top of a ConverterSubscription. Picking a currency in
 * either spinner sets the subscription's pair, subscribes its chart and updates its amount. Each
 * edit of the amount clears any previewed impact and recomputes the converted text. The button
 * works in two steps: with no preview it asks the subscription for one, and once a preview exists
 * it opens the activity's dialog 16. The subscription calls back through the listener factories
 * below to refill the spinners and redraw the chart and result, and resetSlider keeps the button
 * label in step with whether a preview exists.
 */
package zenralio.activity.converter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import account.Account;

import bb.Currency;

import currency.CurrencyPair;

import ic.OrderPreviewRequest;

import strings.StringUtils;

import zenralio.activity.base.BaseFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * The currency converter: the user picks the "from" and "to" currencies of the account and an
 * amount, sees the pair's rate and the converted amount, previews the conversion order and then
 * transmits it.
 */
public class ConverterFragment extends BaseFragment<ConverterSubscription> {

    /**
     * Both spinners must hold only Currency items, because pairChanged casts their selections;
     * fill builds them as ArrayAdapter<Currency>.
     */
    private Spinner m_from;
    private Spinner m_to;
    private EditText m_fromAmount;
    private TextView m_toAmount;
    private TextView m_chart;
    private TextView m_impact;
    private Button m_button;

    /** Shows the commission text on the view, in the color, with the panel's shadow. */
    public static void setCommissionCostsText(TextView view, View shadow, int color, String text) {
        // A null view ends the call, and the shadow is then left as it was; the shadow is only
        // ever made visible here, never hidden.
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setTextColor(color);
        if (shadow != null) {
            shadow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ConverterSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... extraArguments) {
        // Only the key is used; any extra arguments are ignored.
        return new ConverterSubscription(subscriptionKey);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.converter, container, false);
        m_from = v.findViewById(R.id.converter_from);
        m_to = v.findViewById(R.id.converter_to);
        m_fromAmount = v.findViewById(R.id.converter_from_amount);
        m_toAmount = v.findViewById(R.id.converter_to_amount);
        m_chart = v.findViewById(R.id.converter_chart);
        m_impact = v.findViewById(R.id.converter_impact);
        m_button = v.findViewById(R.id.converter_btn);
        // Called before any listener is attached, since every listener below reads
        // getSubscription().
        getOrCreateSubscription();
        // One listener serves both spinners, so a change on either side rebuilds the whole pair;
        // onNothingSelected keeps the last pair.
        final AdapterView.OnItemSelectedListener pairListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pairChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        m_from.setOnItemSelectedListener(pairListener);
        m_to.setOnItemSelectedListener(pairListener);
        m_fromAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every keystroke: a previewed impact no longer matches the new amount, so
                // it is cleared both here and in the subscription before the result is recomputed.
                clearImpactData();
                getSubscription().clearImpactData();
                showConverted();
            }
        });
        m_button.setOnClickListener(b -> onButton());
        return v;
    }

    /**
     * Two-phase button: the first press requests a preview, and a press with a preview present
     * goes on to the submit dialog.
     */
    private void onButton() {
        final ConverterSubscription subscription = getSubscription();
        final Double amount = amount();
        if (subscription.orderPreview == null) {
            // An empty or unparsable amount, or no pair yet, does nothing and leaves the button
            // enabled.
            if (amount != null && subscription.getCurrencyPair() != null) {
                // Stays disabled until resetSlider runs, through showImpactData or
                // clearImpactData.
                m_button.setEnabled(false);
                subscription.requestPreview(amount);
            }
        } else {
            m_button.setEnabled(false);
            getActivity().showDialog(16);
        }
    }

    /** Transmits the previewed conversion; the mode is the order entry mode of the settings. */
    public void transmitOrder(int orderEntryMode) {
        // Sends through the subscription; orderEntryMode is not read here.
        getSubscription().sendOrders();
    }

    private Double amount() {
        try {
            final String text = m_fromAmount.getText().toString();
            // "12.5" gives 12.5, "1e3" gives 1000.0, and both "" and "abc" give null, the last
            // through the caught NumberFormatException.
            return StringUtils.isEmpty(text) ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void pairChanged() {
        final Currency from = (Currency) m_from.getSelectedItem();
        final Currency to = (Currency) m_to.getSelectedItem();
        // A spinner with no adapter or no items has no selection, so no pair is built.
        if (from == null || to == null) {
            return;
        }
        final ConverterSubscription subscription = getSubscription();
        // The pair is set first so that showConverted, at the end, reads the new pair.
        subscription.setCurrencyPair(new CurrencyPair(from, to));
        subscription.subscribeChart(from, to);
        subscription.updateAmount(true);
        clearImpactData();
        showConverted();
    }

    private void showConverted() {
        final CurrencyPair pair = getSubscription().getCurrencyPair();
        final Double amount = amount();
        // The decimal places come from the ISO 4217 default of the "to" code. For amount 100 at
        // rate 0.9215, USD (2 digits) shows "92.15 USD" and JPY (0 digits) shows "92 JPY".
        // Locale.US keeps the dot as the separator. A code that is not ISO 4217 makes
        // Currency.getInstance throw.
        m_toAmount.setText(pair != null && amount != null ? String.format(java.util.Locale.US, "%." + java.util.Currency.getInstance(pair.to().code()).getDefaultFractionDigits() + "f", amount * pair.rate()) + " " + pair.to() : "");
    }

    public ConverterSubscription.ChartListener chartListener() {
        return item -> {
            if (m_chart != null) {
                // A null item blanks the chart text; the m_chart check covers calls made before
                // the view exists.
                m_chart.setText(item == null ? "" : item + " " + item.rate());
            }
        };
    }

    public ClickIgnoreWhilePendingListener.ItemsListener currencyPairListenerForFrom() {
        return () -> fill(m_from, getSubscription().fromItems);
    }

    public ClickIgnoreWhilePendingListener.ItemsListener currencyPairListenerForTo() {
        return () -> fill(m_to, getSubscription().toItems);
    }

    public ClickIgnoreWhilePendingListener.DataListener currencyPairDataListener() {
        // Both amounts passed in are ignored; the text is recomputed from the current pair and the
        // field.
        return (fromAmount, toAmount) -> showConverted();
    }

    private void fill(Spinner spinner, java.util.List<Currency> items) {
        // Does nothing before the view is built or while the fragment is detached, when
        // getContext() is null.
        if (spinner == null || getContext() == null) {
            return;
        }
        final ArrayAdapter<Currency> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /** A new account: its currencies come with the next request. */
    public void accountChanged(Account account) {
        // Only empties the subscription's currency list; the account argument is not read.
        getSubscription().setCurrencies(java.util.Collections.emptyList());
    }

    /** Back to the start: no amount, no preview. */
    public void reset() {
        if (m_fromAmount != null) {
            // setText fires the TextWatcher, which already clears impact data and recomputes the
            // result.
            m_fromAmount.setText("");
        }
        clearImpactData();
        resetSlider();
    }

    public void resetSlider() {
        if (m_button != null) {
            m_button.setEnabled(true);
            // Always re-enables the button; the label is PREVIEW_ORDER without a preview and
            // SUBMIT with one.
            m_button.setText(getSubscription().orderPreview == null ? R.string.PREVIEW_ORDER : R.string.SUBMIT);
        }
    }

    public void showImpactData(OrderPreviewRequest.ImpactData data) {
        if (m_impact == null) {
            return;
        }
        // Both parts go through StringUtils.notNull, and the button is reset so the next press can
        // submit.
        m_impact.setText(StringUtils.notNull(data.orderValue()) + " " + StringUtils.notNull(data.commission()));
        resetSlider();
    }

    public void clearImpactData() {
        if (m_impact != null) {
            m_impact.setText("");
        }
        resetSlider();
    }
}
