package utils;

/**
 * An order record with its own id, its parent id and related order ids.
 */
public interface OrderRecord
{
	Long getParentOrderId();

	Long orderId();

	Long getTicket();

	Long[] getOrderIds();
	
	void setOrderIds(Long[] ids);

	void setStatus(int status);

	boolean isFilled();

	/** The key the order is tracked under (OrderTracker): its order id. */
	default Object getId()
	{
		return orderId();
	}

	/** The order's fields (tags.OrderTag), as its last update gave them. */
	java.util.List getTags();

	/** Takes over what the previous state of the same order knew and this one does not. */
	void mergeFrom(OrderRecord previous);
}
