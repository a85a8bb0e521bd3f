/*
 * Fetches and validates an OCSP response for one certificate and returns the encoded basic
 * response. When given, the CA certificate is the only trusted issuer.
 */
package kz.dalneto.signer.ocsp;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

public class OcspService {

    public static byte[] getOcspResp(
            X509Certificate cert, X509Certificate caCert
    ) throws Exception {

        Map<X500Principal, X509Certificate> caCertsMap = new HashMap<>();

        // Without a CA certificate the map stays empty, so the checker must download the issuer
        // from the certificate's AIA.
        if(caCert != null)
            caCertsMap.put(caCert.getSubjectX500Principal(), caCert);

        KNCAOCSPChecker kncaocspChecker = new KNCAOCSPChecker(caCertsMap);

        // The single-argument check passes an empty set of unresolved extensions. Any failure
        // propagates, so the getter below runs only after success.
        kncaocspChecker.check(cert);

        return kncaocspChecker.getBasicOCSPResponse().getEncoded();

    }

}
