/*
 * Wraps one ProtoMessage holding a security type in field 1, an exchange in field 2 and an allowed
 * flag in field 3. Each getter and setter reads or writes that field directly, so the message is
 * the only state. encode gives the message's text form, and the String constructor rebuilds an
 * item from that text.
 */
package zenralio.shared.persistent;

import proto.ProtoMessage;

public class DataAvailabilityItem {
	public final ProtoMessage message;
	public static DataAvailabilityItem DEFAULT=new DataAvailabilityItem("", "", true);

	public DataAvailabilityItem(String secType, String exchange, boolean allowed) {
		message=new ProtoMessage();
		setSecType(secType);
		setExchange(exchange);
		setAllowed(allowed);
	}

	/**
	 * Sets no fields itself; every value comes from the decoded text.
	 */
	public DataAvailabilityItem(String encoded) {
		message=new ProtoMessage(encoded);
	}

	public void setAllowed(boolean allowed) {
		message.setBoolean(3, allowed);
	}

	public boolean isAllowed() {
		return message.getBoolean(3);
	}

	public String encode() {
		return message.encode();
	}

	public String getExchange() {
		return message.getString(2);
	}

	public void setExchange(String exchange) {
		message.setString(2, exchange);
	}

	public String describe() {
		return "[secType=" + getSecType() +
				", exchange=" + getExchange() +
				", allowed=" + isAllowed() + "]";
	}

	public String getSecType() {
		return message.getString(1);
	}

	public void setSecType(String secType) {
		message.setString(1, secType);
	}

	@Override
	public String toString() {
		return "DataAvailabilityPersistentItem" + describe();
	}
}
