// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1.x509;

import kz.gov.pki.kalkan.asn1.DERObjectIdentifier;

public class AccessDescription {

    private final org.bouncycastle.asn1.x509.AccessDescription description;

    AccessDescription(org.bouncycastle.asn1.x509.AccessDescription description) {
        this.description = description;
    }

    public DERObjectIdentifier getAccessMethod() {
        return new DERObjectIdentifier(description.getAccessMethod().getId());
    }

    public GeneralName getAccessLocation() {
        return new GeneralName(description.getAccessLocation());
    }
}
