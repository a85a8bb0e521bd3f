/*
 * Builds an RFC 3161 time-stamp query over a digest of the data, sends it by HTTP POST to the
 * configured authority, and returns the parsed reply once it is known to carry a token.
 */
package kz.dalneto.signer.tsp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;

import kz.gov.pki.kalkan.tsp.TimeStampRequest;
import kz.gov.pki.kalkan.tsp.TimeStampRequestGenerator;
import kz.gov.pki.kalkan.tsp.TimeStampResponse;

/**
 * Asks the time-stamp authority for a token over the digest of the given data.
 */
public class TspService {

    //system property of TSP service URL in the format http[s]://host[:port]/uri
    public static final String TSP_URL_PROP = "knca.tspURL";
    /**
     * Used when the system property knca.tspURL is unset.
     */
    private static final String DEFAULT_TSP_URL = "http://tsp.pki.gov.kz:80";

    public static TimeStampResponse getTSTInfo(byte[] data, String hashAlgOid) throws Exception {
        // The digest is looked up by algorithm OID through the provider named KALKAN, which must
        // be installed in java.security; the same OID goes into the request.
        byte[] digest = MessageDigest.getInstance(hashAlgOid, "KALKAN").digest(data);
        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        // Asks the authority to include its certificate in the token.
        generator.setCertReq(true);
        // The nonce is a random non-negative value below 2^64.
        TimeStampRequest request = generator.generate(hashAlgOid, digest, new BigInteger(64, new SecureRandom()));

        HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty(TSP_URL_PROP, DEFAULT_TSP_URL)).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/timestamp-query");
        // The request body is written and closed before the reply is read.
        try (OutputStream os = con.getOutputStream()) {
            os.write(request.getEncoded());
        }
        TimeStampResponse response;
        try (InputStream in = con.getInputStream()) {
            response = new TimeStampResponse(in);
        } finally {
            con.disconnect();
        }
        // A rejected request comes back with no token; its status text goes into the exception.
        if (response.getTimeStampToken() == null) {
            throw new IOException("TSP reply without a token: " + response.getStatusString());
        }
        return response;
    }
}
