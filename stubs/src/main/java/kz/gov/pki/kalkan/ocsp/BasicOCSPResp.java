// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.ocsp;

import java.io.IOException;

public class BasicOCSPResp {

    private final org.bouncycastle.cert.ocsp.BasicOCSPResp response;

    BasicOCSPResp(org.bouncycastle.cert.ocsp.BasicOCSPResp response) {
        this.response = response;
    }

    public byte[] getEncoded() throws IOException {
        return response.getEncoded();
    }
}
