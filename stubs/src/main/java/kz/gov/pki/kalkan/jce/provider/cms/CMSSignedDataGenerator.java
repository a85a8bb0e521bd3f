// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.jce.provider.cms;

import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.X509Certificate;

import kz.gov.pki.kalkan.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class CMSSignedDataGenerator {

    private final org.bouncycastle.cms.CMSSignedDataGenerator generator = new org.bouncycastle.cms.CMSSignedDataGenerator();
    private PrivateKey key;
    private X509Certificate cert;
    private String digestOid;
    private AttributeTable signedAttributes;
    private AttributeTable unsignedAttributes;

    /** The signature algorithm is the digest of digestOid with the key's algorithm, e.g. SHA256withRSA. */
    public void addSigner(PrivateKey key, X509Certificate cert, String digestOid, AttributeTable signedAttributes, AttributeTable unsignedAttributes) {
        // Each call replaces the stored signer, so only the last one signs; in BouncyCastle's
        // generator each addSigner call adds another signer.
        this.key = key;
        this.cert = cert;
        this.digestOid = digestOid;
        this.signedAttributes = signedAttributes;
        this.unsignedAttributes = unsignedAttributes;
    }

    public void addCertificatesAndCRLs(CertStore certStore) throws Exception {
        // CRLs in the store are ignored here, unlike BouncyCastle, whose addCertificatesAndCRLs
        // adds them too.
        generator.addCertificates(new JcaCertStore(certStore.getCertificates(null)));
    }

    public CMSSignedData generate(CMSProcessable content, boolean encapsulate, String provider) throws Exception {
        JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(provider).build())
                .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(signedAttributes));
        if (unsignedAttributes != null) {
            builder.setUnsignedAttributeGenerator(new SimpleAttributeTableGenerator(unsignedAttributes));
        }
        generator.addSignerInfoGenerator(builder.build(new JcaContentSignerBuilder(
                new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(digestOid)) + "with" + key.getAlgorithm()).setProvider(provider).build(key), cert));
        return new CMSSignedData(generator.generate(content, encapsulate));
    }
}
