/*
 * Unit tests that call the signing classes directly, with no framework or dialog: an unsupported
 * certificate signature algorithm is rejected, and an empty file list gives the process error
 * while leaving progress at 100.
 */
package kz.dalneto.signer.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

import kz.dalneto.signer.SignException;
import kz.dalneto.signer.dictionary.Errors;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class SignRulesTest {

    @Test
    public void digestOfUnlistedSignatureAlgorithmIsRefused() throws Exception {
        // An EC key with a self-signed SHA256withECDSA certificate gives the signature algorithm
        // OID 1.2.840.10045.4.3.2, ecdsa-with-SHA256.
        KeyPair pair = KeyPairGenerator.getInstance("EC").generateKeyPair();
        X500Name name = new X500Name("CN=EC");
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.ONE, new Date(), new Date(), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
        try {
            SignCms.getDigestAlg(cert);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unsupported sign alg OID: 1.2.840.10045.4.3.2", e.getMessage());
        }
    }

    @Test
    public void emptyFileListIsProcessError() {
        try {
            // With the key path and password set but no files, the call fails before any signing.
            SignProcessor.signCMS(null, "key.p12", "pass", null, null, null, new ArrayList<>());
            fail();
        } catch (SignException e) {
            // Only the prefix is compared, because SignException appends ": " and a detail when
            // one is given.
            assertTrue(e.getMessage().startsWith(Errors.PROCESS_ERROR.getMessage()));
        }
        // Progress reads 100, the idle value, after the failure, so a failed batch does not leave
        // the processor busy.
        assertEquals(100, SignProcessor.getProcessPercent());
    }
}
