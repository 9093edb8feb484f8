package zenralio.shared.app;

import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import utils.Logger;

/**
 * Certificates the user chose to trust, by host. An untrusted certificate with a hostname mismatch
 * is handed to the listener (the certificate prompt), which then ends the connect attempt.
 */
public class CertificateStore {

    public interface Listener {
        void onUntrustedCertificate(String host, X509Certificate certificate, String problem);
    }

    public static final Map<String, X509Certificate> trusted = new ConcurrentHashMap<>();
    public static volatile Listener listener;

    public static void setListener(Listener l) {
        listener = l;
    }

    public static void trustCertificate(String host, X509Certificate certificate) {
        if (host != null && certificate != null) {
            trusted.put(host, certificate);
        }
    }

    public static boolean isTrusted(String host, X509Certificate certificate) {
        return certificate != null && certificate.equals(trusted.get(host));
    }

    /**
     * True when the mismatch was taken over by the certificate prompt, so the connect attempt
     * should end; false when the certificate is trusted already or nobody can ask the user.
     */
    public static boolean checkCertificate(String host, X509Certificate certificate, String problem) {
        if (isTrusted(host, certificate)) {
            return false;
        }
        Listener l = listener;
        if (l == null) {
            Logger.warn("CertificateStore: no prompt for untrusted certificate of " + host);
            return false;
        }
        l.onUntrustedCertificate(host, certificate, problem);
        return true;
    }
}
