// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1.x509;

import kz.gov.pki.kalkan.asn1.DERObjectIdentifier;

public interface KeyPurposeId {

    DERObjectIdentifier id_kp_OCSPSigning = new DERObjectIdentifier("1.3.6.1.5.5.7.3.9");
}
