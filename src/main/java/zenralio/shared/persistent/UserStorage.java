package zenralio.shared.persistent;

/** A user's store as the device-wide store asks it (BaseStorage implements it). */
public interface UserStorage {

	/** True when the user takes the default data availability instead of the per-exchange choices. */
	boolean usesDefaultDataAvailability();
}
