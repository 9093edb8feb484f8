/*
 * Single callback through which an order size is passed as a double.
 */
package zenralio.shared.activity.orders;

public interface OrderSizeListener {

    void setOrderSize(double orderSize);
}
