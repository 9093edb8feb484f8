/*
 * An on/off switch for overnight trading. Its title is set from resources, and a help icon opens
 * the overnight-trading FAQ page. The field always reports itself as not edited by the user.
 */
package zenralio.shared.activity.orders;

import android.view.View;
import android.widget.TextView;

import zenralio.shared.util.FaqLinkUtils;

import app.resources.AndroidResources;

import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

public abstract class AbstractOvernightEntry extends SwitchEntryField
{
    public AbstractOvernightEntry(EntryHost presenter, View inputView,
        EntryField.Listener orderDetails)
    {
        super(presenter, inputView, ViewIds.overnight_switch, ViewIds.overnight_row, 0, orderDetails);

        ((TextView) inputView.findViewById(ViewIds.switch_title)).setText(StringIds.overnight_trading_title);

        // The help icon is made visible explicitly here and is given the FAQ handler as its click
        // listener.
        View helpIcon = inputView.findViewById(ViewIds.help_icon);
        helpIcon.setVisibility(View.VISIBLE);
        helpIcon.setOnClickListener(
            (v) -> onOvernightClick(v)
        );
    }

    private static void onOvernightClick(View v)
    {
        FaqLinkUtils.openFaqInActivity("overnight_trading",
            AndroidResources.getString(StringIds.overnight_trading_title), true);
    }

    @Override
    public boolean wasEdited()
    {
        // Constant false, so changes to this switch are never treated as user edits.
        return false;
    }
}
