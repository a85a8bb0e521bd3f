// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.tsp;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.tsp.TSPException;

public class TimeStampResponse {

    private final org.bouncycastle.tsp.TimeStampResponse response;

    public TimeStampResponse(InputStream in) throws IOException {
        try {
            response = new org.bouncycastle.tsp.TimeStampResponse(in);
        } catch (TSPException e) {
            throw new IOException(e);
        }
    }

    public TimeStampToken getTimeStampToken() {
        return response.getTimeStampToken() == null ? null : new TimeStampToken(response.getTimeStampToken());
    }

    public String getStatusString() {
        return response.getStatusString();
    }
}
