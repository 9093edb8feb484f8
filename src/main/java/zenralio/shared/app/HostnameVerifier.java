package zenralio.shared.app;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Hostname checks of the server certificate.
 */
public class HostnameVerifier {

    /** The certificate does not name the host it was served for. */
    public static class HostnameVerificationException extends CertificateException {
        public final X509Certificate certificate;

        public HostnameVerificationException(String message, X509Certificate certificate) {
            super(message);
            this.certificate = certificate;
        }

        public X509Certificate getCertificate() {
            return certificate;
        }
    }
}
