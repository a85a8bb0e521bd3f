// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.ocsp;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

public class BasicOCSPResp {

    private final org.bouncycastle.cert.ocsp.BasicOCSPResp response;

    BasicOCSPResp(org.bouncycastle.cert.ocsp.BasicOCSPResp response) {
        this.response = response;
    }

    public byte[] getEncoded() throws IOException {
        return response.getEncoded();
    }

    public SingleResp[] getResponses() {
        org.bouncycastle.cert.ocsp.SingleResp[] responses = response.getResponses();
        SingleResp[] result = new SingleResp[responses.length];
        for (int i = 0; i < responses.length; i++) {
            result[i] = new SingleResp(responses[i]);
        }
        return result;
    }

    public X509Certificate[] getCerts(String provider) throws OCSPException {
        X509CertificateHolder[] holders = response.getCerts();
        X509Certificate[] certs = new X509Certificate[holders.length];
        try {
            for (int i = 0; i < holders.length; i++) {
                certs[i] = new JcaX509CertificateConverter().setProvider(provider).getCertificate(holders[i]);
            }
        } catch (Exception e) {
            throw new OCSPException(e);
        }
        return certs;
    }

    public boolean verify(PublicKey key, String provider) throws OCSPException {
        try {
            return response.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(provider).build(key));
        } catch (Exception e) {
            throw new OCSPException(e);
        }
    }

    public Date getProducedAt() {
        return response.getProducedAt();
    }

    /** The DER-encoded extension value (an OCTET STRING), or null. */
    public byte[] getExtensionValue(String oid) throws IOException {
        Extension extension = response.getExtension(new ASN1ObjectIdentifier(oid));
        return extension == null ? null : extension.getExtnValue().getEncoded();
    }
}
