/*
 * Adapter item whose id list gains the TAX_OPTIMIZER id at construction.
 */
package zenralio.activity.navmenu;

public final class TaxOptimizerMenuItem extends QuotesRowAdapter {

    public TaxOptimizerMenuItem () {
        super();

        super.getItemIds().add ("TAX_OPTIMIZER");
    }
}
