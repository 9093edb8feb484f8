package orderform;

import zenralio.shared.activity.orders.OrderEntryPage;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;

import org.json.JSONObject;

import orders.OrderConstants;
import orders.OrderPreview;
import orders.OrderRulesType;
import orders.QuantityFormat;

/**
 * The impact ticket's data as its editor sheet and transmit slider read it: the order's type and
 * prices, which rows are locked or changed, the slider's colours, and the sheet's moves between
 * rows.
 */
public interface OrderEntryDataSource {

    /** Which of the quantity and amount rows the user changed last. */
    enum ControlType {
        NOT_MODIFIED,
        QUANTITY,
        AMOUNT
    }

    boolean isStopOrderType();
    boolean hasModifiedEditors(boolean orderTypeListChanged, boolean qtyListChanged, boolean mhListChanged, boolean tifListChanged);
    int getSliderProgressBackground();
    int getSecondaryColor();
    int getSecondaryTextColor();
    int getSliderBackground();
    void updateReadOnlyState();
    JSONObject buildOrderRulesRequest(OrderRulesType type, boolean transmit);
    OrderConstants getTifType();
    void showOrderParameterEditorDialogIfNotShown(Oe2EditorType editorType);
    void requestNextEditor();
    boolean isMarketHoursLocked();
    void finishEditing();
    boolean canSwitchToAmount();
    void switchAmountMode(boolean enable);
    void updateQuantityFormat(QuantityFormat level);
    OrderEntryPage getOrderEntryPage();
    boolean isLimitOrderType();
    boolean hasLimitPrice();
    boolean hasStopPrice();
    boolean isEntryLocked();
    boolean isMarketOrder();
    void valueChangedByField(Oe2EditorType type);
    void enableEditor(boolean enable, Oe2EditorType type);
    Double estimatedPrice();
    OrderPreview.OrderDetails getLastOrderDetails();
    int getPrimaryAccentColor();
    int getAccentColor();
}
