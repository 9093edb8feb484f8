/*
 * Wraps an HttpURLConnection set up to send a body. open sets the method, output, timeouts and
 * headers but does not connect. The caller then writes the body through getOutputStream and reads
 * getResponseCode. close disconnects, and because the class is AutoCloseable it can be used in
 * try-with-resources.
 */
package fa;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP request with a body: open it, write the body, read the response code.
 */
public class HttpRequest implements AutoCloseable {

    public final HttpURLConnection connection;

    public HttpRequest(HttpURLConnection connection) {
        this.connection = connection;
    }

    public static HttpRequest open(String url, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // Output is turned on for every method, which getOutputStream needs before a body can be
        // written.
        c.setDoOutput(true);
        // Both timeouts are in milliseconds: 15 s to connect and 30 s for each read.
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                c.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        return new HttpRequest(c);
    }

    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
