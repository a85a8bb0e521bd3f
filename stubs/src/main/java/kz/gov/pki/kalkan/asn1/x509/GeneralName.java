// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1.x509;

public class GeneralName {

    private final org.bouncycastle.asn1.x509.GeneralName name;

    GeneralName(org.bouncycastle.asn1.x509.GeneralName name) {
        this.name = name;
    }

    public Object getName() {
        return name.getName();
    }
}
