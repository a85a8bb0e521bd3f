// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.ocsp;

import java.io.IOException;
import java.io.InputStream;

public class OCSPResp {

    private final org.bouncycastle.cert.ocsp.OCSPResp response;

    public OCSPResp(InputStream in) throws IOException {
        response = new org.bouncycastle.cert.ocsp.OCSPResp(in);
    }

    public int getStatus() {
        return response.getStatus();
    }

    public Object getResponseObject() throws OCSPException {
        try {
            return new BasicOCSPResp((org.bouncycastle.cert.ocsp.BasicOCSPResp) response.getResponseObject());
        } catch (org.bouncycastle.cert.ocsp.OCSPException e) {
            throw new OCSPException(e);
        }
    }
}
