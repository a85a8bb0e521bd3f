// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class DERObjectIdentifier extends ASN1ObjectIdentifier implements DERObject {

    public DERObjectIdentifier(String identifier) {
        super(identifier);
    }

    public boolean equals(DERObjectIdentifier other) {
        return super.equals((Object) other);
    }
}
