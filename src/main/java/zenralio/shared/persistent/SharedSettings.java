package zenralio.shared.persistent;

/** Settings shared by every user of the device. */
public interface SharedSettings {
	String getTimeZone();
	void setTimeZone(String timeZone);
}
