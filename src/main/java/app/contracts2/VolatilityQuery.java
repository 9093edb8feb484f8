package app.contracts2;

import app.brarovia.FieldTags;

import messages.AnnotationResult;

/**
 * Helper class for volatility list query data
 */
public class VolatilityQuery extends AnnotationResult {

	/**
	 * ctor
	 */
	public VolatilityQuery() {
		super("et");
	}

	/**
	 * Create instance for getting the volatility list
	 *
	 * @return the instance
	 */
	public static VolatilityQuery create() {
		VolatilityQuery lq = new VolatilityQuery();
		lq.init();
		// Query kind "V" selects the volatility list. Otherwise this is identical to StockQuery.
		lq.add( FieldTags.QUERY_KIND.create( "V" ) );
		return lq;
	}
}
