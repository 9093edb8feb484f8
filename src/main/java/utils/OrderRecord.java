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
}
