/*
 * Badge view holder whose badge area shows a record's order-entry description through a
 * BondDataWrapper. The badge starts hidden once inflated, and updateRecord passes each new record
 * to the wrapper.
 */
package zenralio.activity.orders;

import android.app.Activity;
import android.view.View;

import zenralio.activity.contractdetails.BondDataField;
import zenralio.activity.contractdetails2.BondDataWrapper;
import zenralio.shared.ui.BadgeViewHolder;

import control.Record;

import marketdata.IntFlags;

public class OrderDescriptionPanel extends BadgeViewHolder {
    public BondDataWrapper descriptionWrapper;

    public OrderDescriptionPanel(final Activity activity, View parent, int textId, int badgeId, String badgeTitle, boolean expanded) {
        super(parent, textId, badgeId, badgeTitle, expanded);

        descriptionWrapper = new BondDataWrapper(activity, getBadgeContainer(), BondDataField.ORDER_ENTRY_DESCRIPTION, BondDataWrapper.DataType.VALUE_TYPE);
    }

    @Override
    public void inflateBadge() {
        super.inflateBadge();
        //hide by default
        hideBadge();
    }

    /**
     * Returns flags for the single ORDER_ENTRY_DESCRIPTION field, which is the field the wrapper
     * shows.
     */
    public IntFlags getDescriptionFlags(){
        return BondDataField.createFlagsList(BondDataField.ORDER_ENTRY_DESCRIPTION);
    }

    public void updateRecord(Record rec){
        if(descriptionWrapper != null)
            descriptionWrapper.update(rec);
    }
}
