// Stand-in for the hardware token (a device): a read-only PKCS12 file named by the system property
// kaztoken.file, opened with the PIN; a wrong PIN fails the load as the token would.
package kz.gov.pki.kalkan.jce.provider;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.bouncycastle.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi;

public class KaztokenStore extends PKCS12KeyStoreSpi.BCPKCS12KeyStore {

    public static final String FILE_PROPERTY = "kaztoken.file";

    @Override
    public void engineLoad(InputStream tokenName, char[] pin) throws IOException, NoSuchAlgorithmException, CertificateException {
        ByteArrayOutputStream name = new ByteArrayOutputStream();
        for (int b; (b = tokenName.read()) >= 0; ) {
            name.write(b);
        }
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null || pin == null) {
            throw new IOException("Token " + name.toString(StandardCharsets.UTF_8.name()) + " is not available");
        }
        try (InputStream in = new FileInputStream(file)) {
            super.engineLoad(in, pin);
        }
    }
}
