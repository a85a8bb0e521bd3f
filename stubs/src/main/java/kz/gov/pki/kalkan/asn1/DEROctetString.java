// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;

public class DEROctetString extends org.bouncycastle.asn1.DEROctetString implements DERObject {

    public DEROctetString(byte[] octets) {
        super(octets);
    }

    public DEROctetString(DEROctetString inner) {
        super(encode(inner));
    }

    private static byte[] encode(DEROctetString inner) {
        try {
            return inner.getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
