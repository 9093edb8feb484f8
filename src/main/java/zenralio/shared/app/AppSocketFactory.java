package zenralio.shared.app;

import com.connection.connect.ConnectionParams;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Makes the unconnected socket for a connection: TLS when the params ask for it, plain otherwise.
 */
public class AppSocketFactory {

    public static Socket createSocket(ConnectionParams params) throws IOException {
        if (params.isSsl()) {
            return SSLSocketFactory.getDefault().createSocket();
        }
        return new Socket();
    }
}
