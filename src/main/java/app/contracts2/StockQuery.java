package app.contracts2;

import app.brarovia.FieldTags;

import messages.AnnotationResult;

/**
 * Helper class for stock list query data
 */
public class StockQuery extends AnnotationResult {

	/**
	 * ctor
	 */
	public StockQuery() {
		super( "et" );
	}

	/**
	 * Create instance for getting the stock list
	 *
	 * @return the instance
	 */
	public static StockQuery create() {
		StockQuery lq = new StockQuery();
		lq.init();
		// Query kind "S" selects the stock list. VolatilityQuery sends "V" in the same "et"
		// message.
		lq.add( FieldTags.QUERY_KIND.create( "S" ) );
		return lq;
	}
}
