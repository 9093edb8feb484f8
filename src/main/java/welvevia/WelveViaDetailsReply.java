/*
 * StrategyReply for the WelveViaDetails type code; it adds nothing beyond TYPE_CODE and a toString
 * that lists only the rows.
 */
package welvevia;

import messages.ApiError;

public class WelveViaDetailsReply extends StrategyReply {
    public static final String TYPE_CODE = WelveViaDetails.typeCode; // PD

    public WelveViaDetailsReply(ApiError m, StrategyRows rows) {
        super(m, rows);
    }

    @Override
    public String toString() {
        return "WelveViaDetailsReply [m_rows=" + rows() + "]";
    }

}
