package zenralio.shared.persistent;

/** The user's display settings that order entry reads. */
public interface UserSettings {

	boolean isShowExchangeCodes();

	void setShowExchangeCodes(boolean enable);
}
