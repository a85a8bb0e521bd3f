/*
 * Reads keys from a hardware token through the Kalkan provider's token key store. Both public
 * methods open the store the same way, with a fixed token name passed as the load stream and the
 * user's PIN as the password. getKeysInfo lists each alias that has a certificate as a KeyInfo.
 * getKeyPair returns the certificate and private key for one chosen alias.
 */
package kz.dalneto.signer.sign;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import kz.gov.pki.kalkan.jce.provider.KalkanProvider;
import kz.dalneto.signer.model.KeyInfo;
import kz.dalneto.signer.model.KeyPair;

public class KaztokenProcessor {

    /**
     * The store takes this name as the bytes of its load stream, which picks the token device
     * rather than a key file.
     */
    private static final String TOKEN_NAME = "DigiFlow LLP. KAZTOKEN 0";
    private static final String STORE_NAME = "AKKaztokenStore";

    public static ArrayList<KeyInfo> getKeysInfo(KalkanProvider kalkanProvider, String password) throws Exception {
        KeyStore store = KeyStore.getInstance(STORE_NAME, kalkanProvider.getName());
        // An empty or null password reaches the store as a null char array; see getCharPassword.
        store.load(new ByteArrayInputStream(TOKEN_NAME.getBytes("UTF-8")),
                getCharPassword(password));

        Enumeration aliases = store.aliases();
        ArrayList<KeyInfo> res = new ArrayList<>();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement().toString();
            X509Certificate certificate = (X509Certificate) store.getCertificate(alias);
            // Aliases without a certificate are left out of the list, so the result can be shorter
            // than the alias count or empty.
            if(certificate!=null)
            {
                // The expiry date is formatted as day, month and four-digit year separated by
                // dots. The algorithm is the public key's algorithm name.
                KeyInfo keyInfo = new KeyInfo(alias,
                        certificate.getSubjectDN().getName(),
                        getDate(certificate.getNotAfter()),
                        getAlg(certificate));
                res.add(keyInfo);
            }
        }
        return res;
    }

    public static KeyPair getKeyPair(KalkanProvider kalkanProvider, String tokenPassword, String alias) throws Exception {
        KeyStore store = KeyStore.getInstance(STORE_NAME, kalkanProvider.getName());
        store.load(new ByteArrayInputStream(TOKEN_NAME.getBytes("UTF-8")),
                getCharPassword(tokenPassword));
        // For an alias that is not in the store, KeyStore returns null for both the certificate
        // and the key. The KeyPair is then built with nulls and no error is raised here.
        X509Certificate certificate = (X509Certificate) store.getCertificate(alias);
        // The token PIN is reused as the key password.
        PrivateKey privateKey = (PrivateKey) store.getKey(alias, getCharPassword(tokenPassword));
        return new KeyPair(certificate, privateKey);
    }

    private static char[] getCharPassword(String password) {
        return (password!=null && password.length()>0) ? password.toCharArray() : null;
    }

    private static String getAlg(X509Certificate certificate){
        return certificate.getPublicKey().getAlgorithm();
    }

    private static String getDate(Date date){
        return new SimpleDateFormat("dd.MM.yyyy").format(date);
    }
}
