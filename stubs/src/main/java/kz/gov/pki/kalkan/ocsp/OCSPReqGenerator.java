// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.ocsp;

import kz.gov.pki.kalkan.asn1.x509.X509Extensions;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;

public class OCSPReqGenerator {

    private final OCSPReqBuilder builder = new OCSPReqBuilder();

    public void addRequest(CertificateID certId) {
        builder.addRequest(new org.bouncycastle.cert.ocsp.CertificateID(certId.id));
    }

    public void setRequestExtensions(X509Extensions extensions) {
        builder.setRequestExtensions(extensions.toExtensions());
    }

    public OCSPReq generate() throws OCSPException {
        try {
            return new OCSPReq(builder.build());
        } catch (org.bouncycastle.cert.ocsp.OCSPException e) {
            throw new OCSPException(e);
        }
    }
}
