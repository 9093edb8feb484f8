/*
 * Base for order fields that show plain text: it builds its config with no label id and the
 * default requirement and enables the chooser at once. It reads input straight from the input
 * view, formats values unchanged and maps no name to a value.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.view.View;

public abstract class TextOrderFieldBase extends OrderField
{
  public TextOrderFieldBase(Activity activity, View rootView, int controlViewId)
  {
    super(new FieldConfig().activity(activity)
                      .rootView(rootView)
                      .labelId(0)
                      .controlId(controlViewId)
                      .requirement(OrderField.Requirement.DEFAULT));
    setChooserEnabled(true);
  }

  public String formatText(String value)
  {
    return value;
  }

  @Override
  public void applyValue(Object value)
  {
    // Unchecked cast: a value that is not a String throws ClassCastException.
    setRawText((String) value);
  }

  public void setRawText(String rawText)
  {
  }

  @Override
  public String getInputText()
  {
    return getInputView().getText().toString();
  }

  @Override
  public String findValue(String name)
  {
    // Name lookup always yields null, so a text field never maps a name to a value.
    return null;
  }

  @Override
  public String formatValue(Object value)
  {
    return formatText((String) value);
  }
}
