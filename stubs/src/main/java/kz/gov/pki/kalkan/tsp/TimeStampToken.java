// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.tsp;

import java.io.IOException;

public class TimeStampToken {

    private final org.bouncycastle.tsp.TimeStampToken token;

    TimeStampToken(org.bouncycastle.tsp.TimeStampToken token) {
        this.token = token;
    }

    public byte[] getEncoded() throws IOException {
        return token.getEncoded();
    }
}
