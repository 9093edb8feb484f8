/*
 * Base for parsed responses. It keeps the raw JSON object and its required integer total, and
 * defines equality over those two values.
 */
package app.pricechart;

import java.util.Objects;

import org.json.JSONObject;

public abstract class ResponseBase {
    public JSONObject raw;
    public final int total;

    public ResponseBase(JSONObject json) {
        // getInt throws the checked JSONException when total is missing; rethrow lets it escape a
        // constructor that declares no exceptions.
        try {
            this.raw = json;
            total = json.getInt("total");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public int getTotal() {
        return this.total;
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        } else if (another != null && this.getClass() == another.getClass()) {
            ResponseBase responseBase = (ResponseBase)another;
            return this.total != responseBase.total ? false : Objects.equals(this.raw, responseBase.raw);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.raw, this.total});
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
