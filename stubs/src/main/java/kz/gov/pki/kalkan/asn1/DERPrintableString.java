// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1;

import java.nio.charset.StandardCharsets;

public class DERPrintableString extends org.bouncycastle.asn1.DERPrintableString implements DERObject {

    public DERPrintableString(byte[] string) {
        super(new String(string, StandardCharsets.ISO_8859_1));
    }
}
