/*
 * Callbacks that receive a name string and contract data.
 */
package app.contracts2;

import contract.ContractData;

public interface DetailListener {

	void onName( String n);

	void onDetail( ContractData n);
}
