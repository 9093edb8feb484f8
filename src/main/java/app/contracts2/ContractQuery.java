package app.contracts2;

import app.brarovia.FieldTags;

import messages.AnnotationResult;

/**
 * Helper class for contract query data
 */
public class ContractQuery extends AnnotationResult {

	/**
	 * ctor
	 */
	public ContractQuery() {
		super( "f");
	}

	/**
	 * Create instance for symbol, type and exchange
	 *
	 * @param symbol the symbol
	 * @param type    the SecurityType
	 * @param exchange the exchange
	 *
	 * @return the instance
	 */
	public static ContractQuery create(String symbol, SecurityType type, String exchange ) {
		ContractQuery lq = new ContractQuery();
		// init runs before any field is added.
		lq.init();
		lq.add( FieldTags.SEARCH_SYMBOL.create( symbol ) );
		lq.add( FieldTags.EXCHANGE.create( exchange ) );
		// type must not be null. Its code, such as "OPT", is sent, not its label.
		lq.add( FieldTags.SEC_TYPE.create( type.toString()));
		return lq;
	}
}
