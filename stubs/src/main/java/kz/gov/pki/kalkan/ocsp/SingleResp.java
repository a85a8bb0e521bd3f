// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.ocsp;

public class SingleResp {

    private final org.bouncycastle.cert.ocsp.SingleResp response;

    SingleResp(org.bouncycastle.cert.ocsp.SingleResp response) {
        this.response = response;
    }

    public CertificateID getCertID() {
        return new CertificateID(response.getCertID().toASN1Primitive());
    }

    /** null when the certificate is good, else a RevokedStatus or an UnknownStatus. */
    public Object getCertStatus() {
        org.bouncycastle.cert.ocsp.CertificateStatus status = response.getCertStatus();
        if (status instanceof org.bouncycastle.cert.ocsp.RevokedStatus) {
            return new RevokedStatus((org.bouncycastle.cert.ocsp.RevokedStatus) status);
        }
        return status;
    }
}
