/*
 * An order amount field for share quantity with special handling for algorithmic market orders.
 * When the type spec is the default one and the order type is algo market, the input is hidden, a
 * no-quantity label is shown, any amount is valid and the no-quantity text is never parsed back.
 * Whether the field is required or may be zero follows the form's amount mode. For crypto
 * contracts it also shows the rules' warning, and changes flow through onQuantityChanged, which
 * stores the value and then refreshes visibility.
 */
package zenralio.shared.activity.orders;

import android.view.View;
import android.widget.TextView;

import zenralio.shared.util.BaseUIUtil;

import control.QuantityCalculator;

import app.brarovia.FieldTags;

import java.util.ArrayList;

import orders.Order;
import orders.OrderPreview;
import orders.OrderRulesResponse;
import orders.OrderTypeSpec;
import orders.OrderTypeToken;

import app.resources.AndroidResources;

import app.contracts2.SecurityType;

import strings.StringUtils;

import utils.Logger;

public class QuantityField extends OrderAmountField
{
  public final TextView warningView;
  public final QuantityLabelView priceLabelField;

  public static final String HINT_TEXT = AndroidResources.getString(app.resources.ids.StringIds.quantity_hint);
  public static final Order DEFAULT_ORDER = new Order(OrderTypeToken.DEFAULT_TYPE.key());

  public QuantityField(OrderEntryPage page, BaseOrderField.FieldDescriptor requirement, OrderEntryDataHolder orderDataHolder)
  {
    // Finds the quantity section in the page and passes the fixed quantity ids to the full
    // constructor, with no predefined values.
    this(orderDataHolder, page, null, page.findViewById(app.resources.ids.ViewIds.quantity_section),
         app.resources.ids.ViewIds.quantity_control, app.resources.ids.ViewIds.quantity_label, requirement,
         app.resources.ids.ViewIds.quantity_amount, app.resources.ids.ViewIds.quantity_secondary_amount, app.resources.ids.ViewIds.quantity_description,
         app.resources.ids.ViewIds.quantity_amount_panel);
  }

  public QuantityField(OrderEntryDataHolder dataHolder, OrderEntryActivity page, ArrayList values,
                       View rootView, int controlViewId, int labelViewId,
                       BaseOrderField.FieldDescriptor requirement, int amountViewId, int secondaryAmountViewID,
                       int descriptionViewID, int amountPanelViewId)
  {
    super(dataHolder, page, values, rootView, controlViewId, labelViewId, requirement, amountViewId, secondaryAmountViewID,
          descriptionViewID, amountPanelViewId);
    getEditor().setHintTextColor(BaseUIUtil.resolveColor(page.getActivity(), app.resources.ids.AttrIds.hint_text_color));
    configureHint();
    // The cast relies on createFieldView returning a QuantityLabelView.
    priceLabelField = (QuantityLabelView) getFieldView();
    boolean isCryptoSecType = SecurityType.isCrypto(SecurityType.fromCode(page.getRecordOrSnapshot().getSecType()));
    // The warning view is looked up only when the type spec matches and the contract is crypto;
    // otherwise it stays null and setOrderRules skips the warning.
    warningView = isTypeMatch() && isCryptoSecType ? (TextView) page.findViewById(app.resources.ids.ViewIds.quantity_warning) : null;
  }

  @Override
  public FieldView createFieldView(FieldConfig context)
  {
    return new QuantityLabelView(this, context);
  }

  @Override
  public boolean isRequired()
  {
    // In amount mode the quantity is optional and zero is accepted; otherwise it is required and
    // zero is rejected.
    return !getFormData().isAmountMode();
  }

  @Override
  public boolean isZeroAllowed()
  {
    return getFormData().isAmountMode();
  }

  @Override
  public boolean isValidAmount(Double amount)
  {
    // An algo order carries no quantity, so any amount passes.
    return isAlgoOrder()
           || super.isValidAmount(amount);
  }

  @Override
  public void applyOrder(Object value)
  {
    // Throws ClassCastException for anything but an OrderPreview; the extracted value is stored as
    // the source value whatever its type, but only a String is parsed.
    value = extractValue((OrderPreview) value);
    setSourceValue(value);

    if (value instanceof String)
    {
      try
      {
        parseText((String) value);
      }
      catch (NumberFormatException exception)
      {
        // Text that does not parse as a number is shown as it is instead of letting the exception
        // escape.
        showText((String) value);
      }
    }
  }

  public Object extractValue(OrderPreview preview)
  {
    return preview.getValueObject();
  }

  @Override
  public int getInputType()
  {
    return FieldTags.QUANTITY.getId();
  }

  @Override
  public OrderTypeSpec getOrderTypeSpec()
  {
    // With this override, isTypeMatch always holds in this class.
    return BaseOrderEntryDataHolder.DEFAULT_SPEC;
  }

  public final boolean isTypeMatch()
  {
    OrderTypeSpec typeSpec = getOrderTypeSpec();
    // Reference comparison with the shared default spec, not equals.
    return typeSpec == BaseOrderEntryDataHolder.DEFAULT_SPEC;
  }

  public boolean isAlgoOrder()
  {
    if (!isTypeMatch())
      return false;

    return getFormData().getOrderTypeInfo().isAlgoMarket();
  }

  public final void updateVisibility()
  {
    getFormData();
    if (!isTypeMatch())
      return;

    // With a spec set, an algo order hides the editor and input and shows the no-quantity label,
    // while other orders do the reverse; without a spec, all three are hidden.
    boolean noQuantityMode = isAlgoOrder();
    boolean isOrderTypeSpecSet = isOrderTypeSpecSet();
    BaseUIUtil.setVisible(getEditor(), isOrderTypeSpecSet && !noQuantityMode);
    setInputVisible(!noQuantityMode && isOrderTypeSpecSet);
    priceLabelField.setLabelVisible(isOrderTypeSpecSet && noQuantityMode);
  }

  @Override
  public void onEnabledChanged(boolean enabled)
  {
    super.onEnabledChanged(enabled);
    // Re-applies the algo-dependent visibility after the base class handles the change.
    updateVisibility();
  }

  @Override
  public boolean shouldShowWarning()
  {
    OrderEntryDataHolder order = getFormData();
    if (order == null)
    {
      return false;
    }
    OrderRulesResponse rules = getRules();
    // Warns only when rules exist and, asked with true, contain the default order type.
    return isTypeMatch() && rules != null && rules.getRules(true).find(OrderTypeToken.DEFAULT_TYPE) != null;
  }

  @Override
  public String formatDisplay(Object value)
  {
    return formatPrice((Double) value);
  }

  @Override
  public boolean isValidValue(Object value)
  {
    return isValidAmount((Double) value);
  }

  public void refreshValue()
  {
    applyText(getInputText());
  }

  @Override
  public String formatPrice(Double price)
  {
    // Algo orders display the no-quantity text instead of a number; setFromText ignores that same
    // text so it is never parsed as a quantity.
    if (isAlgoOrder())
    {
      return AndroidResources.getString(app.resources.ids.StringIds.no_quantity);
    }
    return super.formatPrice(price);
  }

  public void onQuantityChanged(Double quantity)
  {
    // Calls the base applyValue directly, because this class's applyValue routes back here and
    // would recurse.
    super.applyValue(quantity);
    updateVisibility();
  }

  @Override
  public Double getDefaultPrice()
  {
    Double suggestedQuantity = getFormData().getSuggestedQuantity();
    Double suggestedAmount = getFormData().getSuggestedAmount();
    // Both suggestions must be valid to use the calculator with the form's side; if either is
    // invalid, the base default applies.
    if (Logger.isInvalid(suggestedQuantity) || Logger.isInvalid(suggestedAmount))
      return super.getDefaultPrice();

    return QuantityCalculator.calculate(getFormData().side(), suggestedQuantity, suggestedAmount);
  }

  @Override
  public void setFromText(String text)
  {
    if (isAlgoOrder())
    {
      String noQuantityLabel = AndroidResources.getString(app.resources.ids.StringIds.no_quantity);
      if (Logger.equalsSafe(noQuantityLabel, text))
        return;
    }

    super.setFromText(text);
  }

  @Override
  public void updateButtonState()
  {
    // Availability follows the form alone and replaces any earlier state.
    setAvailable(getFormData().isQuantityEnabled());
  }

  public void onFocusLost()
  {
  }

  public void onValueCleared()
  {
  }

  @Override
  public void applyValue(Object value)
  {
    onQuantityChanged((Double) value);
  }

  @Override
  public boolean canEdit()
  {
    OrderEntryDataHolder data = getFormData();
    // Editable only when the form is unlocked, its allowed types contain the editable type (found
    // through Order equality), the alternate type is supported and the order is new.
    return !data.isLocked() && data.getAllowedOrderTypes().contains(new Order(OrderTypeToken.EDITABLE_TYPE.key())) &&
           data.isAlternateTypeSupported() && data.isNewOrder();
  }

  @Override
  public boolean usesRecordInDialog()
  {
    return true;
  }

  @Override
  public void setOrderRules(OrderRulesResponse rules)
  {
    super.setOrderRules(rules);
    if (warningView != null)
    {
      // An empty or null warning clears the text and hides the view; any other text is shown.
      String exclusionWarning = rules.getWarning();
      warningView.setText(StringUtils.nullToEmpty(exclusionWarning));
      boolean hasCryptoWarning = StringUtils.isNotEmpty(exclusionWarning);
      BaseUIUtil.setViewsVisible(hasCryptoWarning, warningView);
    }
  }

  @Override
  public int getHintResId()
  {
    return app.resources.ids.ViewIds.quantity_hint;
  }

  @Override
  public int getHintColor()
  {
    return AndroidResources.getColor(app.resources.ids.ColorIds.secondary_text);
  }

  public void configureHint()
  {
    getLabel().setHint(HINT_TEXT);
  }

  /**
   * Input view with an extra no-quantity label; the label may be absent from the layout, so each
   * use checks for null.
   */
  public class QuantityLabelView extends NumberField.InputView
  {
    public final TextView label;

    public QuantityLabelView(NumberField formatter, FieldConfig context)
    {
      super(formatter, context);
      label = (TextView) getView().findViewById(app.resources.ids.ViewIds.no_quantity_label);
      if (label != null)
        label.setText(AndroidResources.getString(app.resources.ids.StringIds.no_quantity));
    }

    public void setLabelVisible(boolean on)
    {
      if (label != null)
        BaseUIUtil.setVisible(label, on);
    }
  }
}
