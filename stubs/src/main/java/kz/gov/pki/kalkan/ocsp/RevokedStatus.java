// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.ocsp;

import java.util.Date;

public class RevokedStatus {

    private final org.bouncycastle.cert.ocsp.RevokedStatus status;

    RevokedStatus(org.bouncycastle.cert.ocsp.RevokedStatus status) {
        this.status = status;
    }

    public Date getRevocationTime() {
        return status.getRevocationTime();
    }

    /** The CRL reason code; 0 (unspecified) when the response gives none. */
    public int getRevocationReason() {
        return status.hasRevocationReason() ? status.getRevocationReason() : 0;
    }
}
