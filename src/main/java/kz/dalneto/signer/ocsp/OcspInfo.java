/*
 * Pairs a CA issuers path with an OCSP responder URL.
 */
package kz.dalneto.signer.ocsp;

public class OcspInfo {
    String caIssuersPath;
    String ocspUrl;

    public OcspInfo(String caIssuersPath, String ocspUrl) {
        this.caIssuersPath = caIssuersPath;
        this.ocspUrl = ocspUrl;
    }
}
