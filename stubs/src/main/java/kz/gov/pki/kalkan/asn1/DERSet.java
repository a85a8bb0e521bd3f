// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1;

public class DERSet extends org.bouncycastle.asn1.DERSet {

    public DERSet(DERObject element) {
        super(element);
    }
}
