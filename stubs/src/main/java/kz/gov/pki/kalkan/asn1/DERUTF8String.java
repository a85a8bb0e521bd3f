// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1;

public class DERUTF8String extends org.bouncycastle.asn1.DERUTF8String implements DERObject {

    public DERUTF8String(String string) {
        super(string);
    }
}
