// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.tsp;

import java.math.BigInteger;

public class TimeStampRequestGenerator {

    private final org.bouncycastle.tsp.TimeStampRequestGenerator generator = new org.bouncycastle.tsp.TimeStampRequestGenerator();

    public void setCertReq(boolean certReq) {
        generator.setCertReq(certReq);
    }

    public TimeStampRequest generate(String digestAlgorithmOid, byte[] digest, BigInteger nonce) {
        return new TimeStampRequest(generator.generate(digestAlgorithmOid, digest, nonce));
    }
}
