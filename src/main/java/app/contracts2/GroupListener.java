package app.contracts2;

/**
 * Receives a name, then group details as ContractDetails.
 */
public interface GroupListener {

	void onName( String n);

	void onGroup( ContractDetails n);
}
