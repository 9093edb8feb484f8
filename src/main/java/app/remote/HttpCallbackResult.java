/*
 * Pairs a result string (first) with a code string (second); getBody returns the second element
 * and throws NullPointerException when it is null.
 */
package app.remote;

import java.util.Objects;

import android.util.Pair;

public class HttpCallbackResult extends Pair<String, String> {

    public HttpCallbackResult(final String result, String code) {
        super(result, code);
    }

    public String getBody() {
        return Objects.requireNonNull(second);
    }

    @Override
    public String toString() {
        return "BaseHttpCallbackResult=[" + first + ", " + second + "]";
    }
}
