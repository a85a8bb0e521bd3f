// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1;

import java.io.Closeable;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1InputStream implements Closeable {

    private final org.bouncycastle.asn1.ASN1InputStream in;

    public ASN1InputStream(byte[] input) {
        in = new org.bouncycastle.asn1.ASN1InputStream(input);
    }

    public DERObject readObject() throws IOException {
        ASN1Primitive object = in.readObject();
        if (object instanceof ASN1OctetString) {
            return new DEROctetString(((ASN1OctetString) object).getOctets());
        }
        return () -> object;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
