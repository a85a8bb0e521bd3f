// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.jce.provider.cms;

import java.security.cert.X509CertSelector;

/** Selects a signer by the issuer and serial number of its certificate. */
public class SignerId extends X509CertSelector {
}
