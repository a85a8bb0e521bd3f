/*
 * Pairs an X509 certificate with a private key. Both are public, mutable fields that the
 * constructor only assigns.
 */
package kz.dalneto.signer.model;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class KeyPair {
    public X509Certificate certificate;
    public PrivateKey privateKey;

    public KeyPair(X509Certificate certificate, PrivateKey privateKey) {
        this.certificate = certificate;
        this.privateKey = privateKey;
    }
}
