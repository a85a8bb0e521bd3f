// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1.x509;

import kz.gov.pki.kalkan.asn1.DEROctetString;

public class X509Extension {

    final boolean critical;
    final DEROctetString value;

    public X509Extension(boolean critical, DEROctetString value) {
        this.critical = critical;
        this.value = value;
    }
}
