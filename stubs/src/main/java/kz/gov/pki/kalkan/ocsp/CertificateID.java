// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.ocsp;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class CertificateID {

    public static final String HASH_SHA1 = "1.3.14.3.2.26";
    /** Digest OID of the GOST 34.311 hash; the stand-in provider maps it to GOST3411. */
    public static final String HASH_GOST34311 = "1.2.398.3.10.1.3.1";

    final CertID id;

    CertificateID(CertID id) {
        this.id = id;
    }

    public CertificateID(String hashAlgOid, X509Certificate issuerCert, BigInteger serialNumber, String provider) throws OCSPException {
        try {
            MessageDigest digest = MessageDigest.getInstance(hashAlgOid, provider);
            byte[] nameHash = digest.digest(issuerCert.getSubjectX500Principal().getEncoded());
            byte[] keyHash = digest.digest(SubjectPublicKeyInfo.getInstance(issuerCert.getPublicKey().getEncoded()).getPublicKeyData().getBytes());
            id = new CertID(new AlgorithmIdentifier(new ASN1ObjectIdentifier(hashAlgOid), DERNull.INSTANCE),
                    new DEROctetString(nameHash), new DEROctetString(keyHash), new ASN1Integer(serialNumber));
        } catch (GeneralSecurityException e) {
            throw new OCSPException(e);
        }
    }

    public BigInteger getSerialNumber() {
        return id.getSerialNumber().getValue();
    }
}
