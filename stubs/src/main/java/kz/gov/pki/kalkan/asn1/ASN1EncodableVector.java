// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1;

public class ASN1EncodableVector extends org.bouncycastle.asn1.ASN1EncodableVector {

    public void add(DERObject element) {
        super.add(element);
    }
}
