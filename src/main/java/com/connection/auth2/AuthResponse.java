package com.connection.auth2;

import java.util.Map;

/**
 * The final answer to an authentication: success or failure with its text.
 */
public class AuthResponse {

    public final Result result;
    public final Map<String, String> fields;

    public AuthResponse(Result result, Map<String, String> fields) {
        this.result = result;
        this.fields = fields;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        public final boolean success;
        public final boolean complete;
        public final String text;

        public Result(boolean success, boolean complete, String text) {
            this.success = success;
            this.complete = complete;
            this.text = text;
        }

        public boolean isSuccess() {
            return success;
        }

        /** False while the server still waits for a further step (a second factor). */
        public boolean isComplete() {
            return complete;
        }

        public String getText() {
            return text;
        }
    }
}
