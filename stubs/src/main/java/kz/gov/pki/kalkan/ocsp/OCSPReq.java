// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.ocsp;

import java.io.IOException;

public class OCSPReq {

    private final org.bouncycastle.cert.ocsp.OCSPReq request;

    OCSPReq(org.bouncycastle.cert.ocsp.OCSPReq request) {
        this.request = request;
    }

    public byte[] getEncoded() throws IOException {
        return request.getEncoded();
    }
}
