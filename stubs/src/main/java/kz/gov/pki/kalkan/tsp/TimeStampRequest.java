// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.tsp;

import java.io.IOException;

public class TimeStampRequest {

    private final org.bouncycastle.tsp.TimeStampRequest request;

    TimeStampRequest(org.bouncycastle.tsp.TimeStampRequest request) {
        this.request = request;
    }

    public byte[] getEncoded() throws IOException {
        return request.getEncoded();
    }
}
