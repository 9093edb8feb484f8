package zenralio.shared.app;

import com.connection.connect.ConnectionParams;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Makes the unconnected socket for a connection: TLS when the params ask for it, plain otherwise.
 * A TLS socket trusts what the platform trusts and what the user trusted for the host
 * (CertificateStore); any other server certificate fails the handshake with a
 * HostnameVerificationException that carries the certificate, so the user can be asked.
 */
public class AppSocketFactory {

    public static Socket createSocket(ConnectionParams params) throws IOException {
        if (params.isSsl()) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] {new UserTrust(params.getHost())}, null);
                return context.getSocketFactory().createSocket();
            } catch (GeneralSecurityException e) {
                throw new IOException("TLS is not available: " + e, e);
            }
        }
        return new Socket();
    }

    static class UserTrust implements X509TrustManager {
        final String host;
        final X509TrustManager platform;

        UserTrust(String host) throws GeneralSecurityException {
            this.host = host;
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            platform = (X509TrustManager) factory.getTrustManagers()[0];
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain != null && chain.length > 0 && CertificateStore.isTrusted(host, chain[0])) {
                return;
            }
            try {
                platform.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                throw new HostnameVerifier.HostnameVerificationException(e.getMessage(),
                        chain != null && chain.length > 0 ? chain[0] : null);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }
    }
}
