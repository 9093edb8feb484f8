package melneno;

/**
 * Outcome of preparing a web app page: either the URL to load (code 200), or an error code and
 * message to show instead of the page.
 */
public class WebDrivenEvent {
    public static final int OK = 200;

    public final int code;
    public final String url;
    public final String message;

    public WebDrivenEvent(int code, String url, String message) {
        this.code = code;
        this.url = url;
        this.message = message;
    }

    public static WebDrivenEvent load(String url) {
        return new WebDrivenEvent(OK, url, null);
    }

    public static WebDrivenEvent error(int code, String message) {
        return new WebDrivenEvent(code, null, message);
    }

    public boolean succeeded() {
        return code == OK && url != null;
    }

    public int code() {
        return code;
    }

    public String url() {
        return url;
    }

    public String message() {
        return message;
    }

    @Override
    public String toString() {
        return "WebDrivenEvent[" + code + (url != null ? ", " + url : "") + (message != null ? ", " + message : "") + "]";
    }
}
