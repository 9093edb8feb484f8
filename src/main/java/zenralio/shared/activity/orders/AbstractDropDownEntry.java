/*
 * A single-choice drop-down backed by the global OrderTypeCatalog, bound to the decision-maker
 * panel views. When an order preview is set, the field selects the catalog item named by the
 * preview's string tag, or falls back to the catalog default. Typed input never yields an item, so
 * only items picked from the list count. The adapter draws decision-maker rows with their own
 * layout and sends their clicks back to the drop-down owner.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.resources.AndroidResources;

import orders.OrderPreview;
import orders.OrderTypeCatalog;

import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import utils.Logger;

public abstract class AbstractDropDownEntry extends AttachSource
{
    /**
     * Placeholder item with an empty key and the localized no-selection label.
     */
    public final static OrderTypeCatalog.CatalogItem EMPTY_ITEM =
        new OrderTypeCatalog.CatalogItem("", AndroidResources.getString(StringIds.no_selection));

    public AbstractDropDownEntry(OrderEntryActivity controller, View inputView,
        BaseOrderField.FieldDescriptor orderDetails)
    {
        super(controller, new ArrayList<>(), inputView, ViewIds.decision_maker_panel, ViewIds.decision_maker_label,
            ViewIds.decision_maker_input, orderDetails);
    }

    @Override
    public void onValueSet(Object value)
    {
        // A String tag is looked up by key in the catalog. Any other tag, including null, uses the
        // default item instead.
        Object tag = ((OrderPreview) value).getCatalogTag();
        if (tag instanceof String)
        {
            setValue(parseValue((String) tag));
        } else
        {
            List items = OrderTypeCatalog.CATALOG.getItems();
            OrderTypeCatalog.CatalogItem defaultItem = OrderTypeCatalog.CATALOG.getDefaultItem();
            // With an empty catalog nothing is set and the previous value stays. An empty default
            // item maps to NO_ITEM rather than being selected.
            if (!items.isEmpty())
            {
                if (OrderTypeCatalog.CatalogItem.isEmptyItem(defaultItem))
                {
                    setValue(OrderTypeCatalog.NO_ITEM);
                } else
                    setValue(defaultItem);
            }
        }
    }

    @Override
    public String getDisplayText(Object value)
    {
        return getItemLabel((OrderTypeCatalog.CatalogItem) value);
    }

    @Override
    public DropDownOwner.ItemAdapterBase createAdapter(Activity activity,
        List items, DropDownOwner dropDownWindow)
    {
        return new DropDownAdapter(activity, LayoutIds.dropdown_item, items, dropDownWindow);
    }

    @Override
    public void updateState()
    {
        super.updateState();
        // This runs after super.updateState(), so its result overrides the parent's enabled state:
        // the field is enabled only while the catalog has items.
        setEnabledState(!Logger.isEmpty(
            OrderTypeCatalog.CATALOG.getItems()));
    }

    @Override
    public boolean isItemSelectable(Object value)
    {
        return isNonEmptySelectable((OrderTypeCatalog.CatalogItem) value);
    }

    @Override
    public OrderTypeCatalog.CatalogItem parseInputValue(String inputText)
    {
        // Free text is never matched against the catalog, so any typed input becomes NO_ITEM.
        return OrderTypeCatalog.NO_ITEM;
    }

    @Override
    public OrderTypeCatalog.CatalogItem parseValue(String tag)
    {
        return OrderTypeCatalog.CATALOG.findItem(tag);
    }

    public String getItemLabel(OrderTypeCatalog.CatalogItem item)
    {
        // Null-safe; a null item gives a null label.
        return item != null ? item.getLabel() : null;
    }

    public boolean isNonEmptySelectable(OrderTypeCatalog.CatalogItem item)
    {
        // Empty items are rejected before the parent's selectability rule is asked.
        return !OrderTypeCatalog.CatalogItem.isEmptyItem(item) && super.isItemSelectable(item);
    }

    /**
     * List adapter that gives rows of the decision-maker view type a fixed display string and
     * their own layout.
     */
    public static class DropDownAdapter extends DropDownOwner.ItemAdapterBase
    {
        public DropDownAdapter(Context context, int resource,
            List items, DropDownOwner dropDownWindow)
        {
            super(context, resource, items, dropDownWindow);
        }

        @Override
        public String getItemText(int position)
        {
            if (getItemViewType(position) == DropDownRowType.DECISION_MAKER.id())
                return DropDownRowType.DECISION_MAKER.displayString();

            return super.getItemText(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows of other view types use the base adapter's rendering.
            if (getItemViewType(position) == DropDownRowType.DECISION_MAKER.id())
            {
                // A recycled view is reused, and the special layout is inflated only when there is
                // none.
                if (convertView == null)
                    convertView = getInflater().inflate(LayoutIds.dropdown_special_item, null);

                TextView textView = convertView.findViewById(ViewIds.row_text);
                textView.setText(getItemText(position));
                // A click on the row text goes to the owner's row handler rather than to ordinary
                // item selection.
                textView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getOwner().handleRowClick();
                    }
                });
                return convertView;
            }
            return super.getView(position, convertView, parent);
        }
    }
}
