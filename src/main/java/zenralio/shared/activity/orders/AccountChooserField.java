/*
 * Wires an account picker view into an order field so the chosen account can be set from code,
 * from an order preview, or from an account selection. createForGroup configures the picker view,
 * attaches it to the given group and wraps it in the field. setValue and every non-null applyOrder
 * source end in selectAccount, which stores the value through the base field and then pushes it
 * into the picker view and refreshes its adapter. Accounts are matched by exact name against the
 * field's value list, with an allocation lookup by name as fallback; the nested adapter styles
 * each drop-down row as an account.
 */
package zenralio.shared.activity.orders;

import account.Account;
import account.AllocationDataHolder;
import account.AllocationDetailsHolder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import zenralio.shared.ui.component.AccountChoicerHolder;
import zenralio.shared.ui.component.AccountChoicerView;
import zenralio.shared.ui.component.AccountRowStyler;

import java.util.ArrayList;
import java.util.List;

import orders.OrderPreview;

import selection.AccountSelection;

public class AccountChooserField extends ChoiceField
{
  /**
   * The picker wrapper given at construction; setChooserEnabled either refreshes it or updates
   * cash visibility on its picker.
   */
  public final AccountChoicerHolder accountChooser;

  public AccountChooserField(Activity activity,
                             ArrayList<Account> values,
                             View rootView,
                             int controlViewId,
                             int labelViewId,
                             OrderField.Requirement requirement,
                             AccountChoicerHolder choicerHolder)
  {
    super(activity, values, rootView, controlViewId, labelViewId, requirement);
    accountChooser = choicerHolder;
  }

  public static AccountChooserField createForGroup(Activity activity,
                                                   ArrayList<Account> values,
                                                   ViewGroup rootView)
  {
    AccountChoicerHolder accountChooser = AccountChoicerHolder.createDefault(activity);
    AccountChoicerView choicer = accountChooser.getChoicer();

    // Configures the picker before it is attached to the group, then rebuilds its adapter so the
    // list reflects these settings.
    choicer.showAllocations(20L);
    choicer.changeAccount(false);
    choicer.respectPrivacyMode(false);
    choicer.updateAdapter();
    accountChooser.attachTo(rootView);
    // The field is built on the same group, with fixed ids for its control and label and the
    // default requirement.
    return new AccountChooserField(activity,
                                   values,
                                   rootView,
                                   app.resources.ids.ViewIds.account_chooser,
                                   app.resources.ids.ViewIds.account_chooser_label,
                                   OrderField.Requirement.DEFAULT,
                                   accountChooser);
  }

  @Override
  public String formatValue(Object item)
  {
    // Unchecked cast: any item that is not an Account throws ClassCastException.
    return formatAccountName((Account) item);
  }

  @Override
  public void applyOrder(Object value)
  {
    // the source may carry either an account or only its name
    Object selection;
    // Only these two source types yield a selection; any other value, or a null account from them,
    // leaves the current account untouched.
    if (value instanceof OrderPreview)
      selection = ((OrderPreview) value).getAccount();
    else if (value instanceof AccountSelection)
      selection = ((AccountSelection) value).getAccount();
    else
      selection = null;

    if (selection instanceof Account)
    {
      selectAccount((Account) selection);
    }
    else if (selection != null)
    {
      // A selection that is not an Account is treated as a name through toString. For example, a
      // name is first matched in this field's list, and only when absent is it searched among
      // allocations by name; the result, possibly null, is selected either way.
      String accountID = selection.toString();
      Account account = findValue(accountID);
      selectAccount(account != null
                        ? account
                        : AllocationDataHolder.findAllocation(accountID, AllocationDetailsHolder.SearchBy.NAME));
    }
  }

  @Override
  public ChoiceField.ChoiceAdapter createAdapter(Activity activity, List values)
  {
    AccountChooserAdapter adapter = new AccountChooserAdapter(this, activity,
                                                              app.resources.ids.LayoutIds.account_chooser_item,
                                                              app.resources.ids.ViewIds.account_text,
                                                              values,
                                                              activity);
    adapter.setDropDownViewResource(app.resources.ids.LayoutIds.account_chooser_dropdown_item);
    return adapter;
  }

  @Override
  public void setValue(Object value)
  {
    // Unchecked cast: a value that is not an Account throws ClassCastException.
    selectAccount((Account) value);
  }

  @Override
  public Account findValue(String nameAcc)
  {
    // Linear scan with an exact, case-sensitive name match; returns the first match, or null when
    // nothing matches or the list is empty.
    List<Account> accounts = getValues();
    for (Account account : accounts)
      if (account.getName().equals(nameAcc))
        return account;
    return null;
  }

  public String formatAccountName(Account item)
  {
    return item.getName();
  }

  public void selectAccount(Account value)
  {
    // The base value is stored first, then the same account goes to the control, which must be an
    // AccountChoicerView; a null value still reaches the view.
    super.setValue(value);
    ((AccountChoicerView) getControl()).selectedAccount(value);
    ((AccountChoicerView) getControl()).updateAdapter();
  }

  @Override
  public void setChooserEnabled(boolean enabled)
  {
    super.setChooserEnabled(enabled);
    // Enabling refreshes the picker; disabling only updates the picker's cash visibility.
    if (enabled)
      accountChooser.refresh();
    else
      AccountChoicerHolder.updateCashVisibility(accountChooser.getChoicer());
  }

  public static class AccountChooserAdapter extends ChoiceField.ChoiceAdapter
  {
    public final AccountRowStyler binder;

    public AccountChooserAdapter(AccountChooserField owner, Context context, int resource, int textViewResourceId, List<Account> objects, Activity activity)
    {
      // Qualified super call because ChoiceAdapter is an inner class of ChoiceField and needs an
      // owning field instance.
      owner.super(context, resource, textViewResourceId, objects);
      binder = new AccountRowStyler(activity);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      // The base adapter builds or recycles the row first; the styler then decorates that row with
      // the account at the same position.
      View dropDownView = super.getDropDownView(position, convertView, parent);
      binder.bindAccount(dropDownView, (Account) getItem(position));
      return dropDownView;
    }
  }
}
