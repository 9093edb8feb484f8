/*
 * Shows an order preview's title in a text field, or its preset title when the title is empty,
 * switching the label to match. updateButtonState keeps the field available only while the
 * holder's placed order has either title.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import orders.OrderPreview;

import strings.StringUtils;

public class OrderTitleField extends TextOrderFieldBase
{
  public final OrderEntryDataHolder holder;

  public OrderTitleField(Activity activity, OrderEntryDataHolder holder, View rootView)
  {
    super(activity, rootView, app.resources.ids.ViewIds.order_title);
    this.holder = holder;
  }

  @Override
  public void applyOrder(Object value)
  {
    // Throws ClassCastException for anything but an OrderPreview; when both titles are empty, the
    // label and text keep their previous contents.
    OrderPreview preview = (OrderPreview) value;
    String orderTitle = preview.getOrderTitle();
    if (StringUtils.isNotEmpty(orderTitle))
    {
      getLabel().setTextResource(app.resources.ids.StringIds.order_title);
      getInputView().setText(orderTitle);
    } else
    {
      String presetTitle = preview.getPresetTitle();
      if (StringUtils.isNotEmpty(presetTitle))
      {
        getLabel().setTextResource(app.resources.ids.StringIds.preset_title);
        getInputView().setText(presetTitle);
      }
    }
  }

  @Override
  public void updateButtonState()
  {
    OrderPreview order = holder != null ? holder.placedOrder() : null;
    // Availability can only narrow here: a field that is already unavailable stays unavailable,
    // and a missing holder or placed order makes it unavailable.
    setAvailable(isAvailable() && order != null && StringUtils.hasAnyValue(order.getOrderTitle(), order.getPresetTitle()));
  }
}
