// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1.x509;

import kz.gov.pki.kalkan.asn1.DERObject;

public class X509Name extends org.bouncycastle.asn1.x509.X509Name implements DERObject {

    public X509Name(String dirName) {
        super(dirName);
    }
}
