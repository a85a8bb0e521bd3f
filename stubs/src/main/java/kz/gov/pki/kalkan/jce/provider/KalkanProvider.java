// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.jce.provider;

import java.security.Provider;

import kz.gov.pki.kalkan.ocsp.CertificateID;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KalkanProvider extends Provider {

    public KalkanProvider() {
        super("KALKAN", 1.0, "Stand-in KALKAN provider: BouncyCastle algorithms and a file-backed token key store");
        putAll(new BouncyCastleProvider());
        put("Alg.Alias.MessageDigest." + CertificateID.HASH_GOST34311, "GOST3411");
        put("KeyStore.AKKaztokenStore", KaztokenStore.class.getName());
    }
}
