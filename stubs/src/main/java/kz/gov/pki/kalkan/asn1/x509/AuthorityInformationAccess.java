// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1.x509;

import kz.gov.pki.kalkan.asn1.DERObject;

public class AuthorityInformationAccess {

    private final org.bouncycastle.asn1.x509.AuthorityInformationAccess access;

    private AuthorityInformationAccess(org.bouncycastle.asn1.x509.AuthorityInformationAccess access) {
        this.access = access;
    }

    public static AuthorityInformationAccess getInstance(DERObject object) {
        return new AuthorityInformationAccess(org.bouncycastle.asn1.x509.AuthorityInformationAccess.getInstance(object));
    }

    public AccessDescription[] getAccessDescriptions() {
        org.bouncycastle.asn1.x509.AccessDescription[] descriptions = access.getAccessDescriptions();
        AccessDescription[] result = new AccessDescription[descriptions.length];
        for (int i = 0; i < descriptions.length; i++) {
            result[i] = new AccessDescription(descriptions[i]);
        }
        return result;
    }
}
