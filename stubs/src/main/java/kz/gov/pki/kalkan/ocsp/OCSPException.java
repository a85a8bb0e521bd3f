// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.ocsp;

public class OCSPException extends Exception {

    public OCSPException(String message) {
        super(message);
    }

    OCSPException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
