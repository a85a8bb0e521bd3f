// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.util.encoders;

public class Base64 {

    public static String encodeStr(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.toBase64String(data);
    }
}
