package marketdata;

/** Market data columns of the order ticket beyond ColumnIds: a bond's yields and rating, the order conditions. */
public final class MktDataField {

    public static final Integer YIELD_BID = 414;
    public static final Integer YIELD_ASK = 415;
    public static final Integer YIELD_LAST = 416;
    public static final Integer BOND_RATING = 417;
    public static final Integer CONDITIONS = 418;

    private MktDataField() {
    }
}
