// Stand-in for the national CA's servers (not reachable here): makes a CA, a user key, a token
// file and a TSA key with BouncyCastle, and serves on 127.0.0.1 the CA certificate (caIssuers),
// OCSP (GET /ocsp/<base64 request>, POST /ocsp; good for what it issued, unless revoked) and TSP (POST /tsp).
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

public class Pki {

    public static final String KEY_PASSWORD = "user-pass";
    public static final String TOKEN_PIN = "1234";
    public static final String TOKEN_ALIAS = "token";

    public final String url;
    public final X509Certificate caCert;
    public final X509Certificate userCert;
    public final X509Certificate tokenCert;
    public final X509Certificate tsaCert;
    private final KeyPair caKey = newKey();
    private final Set<BigInteger> issued = new HashSet<>();
    private final Set<BigInteger> revoked = ConcurrentHashMap.newKeySet();
    private final TimeStampResponseGenerator tsp;
    private final HttpServer server;
    private long serial;

    /** Makes the keys and certificates, writes user.p12, token.p12, ca.cer and ca.b64 to dir, and serves on port (0: any). */
    public Pki(File dir, int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        caCert = issue("CN=Stand-in CA, C=KZ", caKey.getPublic(), new Extension(Extension.basicConstraints, true, new BasicConstraints(true).getEncoded()));
        KeyPair userKey = newKey();
        KeyPair tokenKey = newKey();
        KeyPair tsaKey = newKey();
        userCert = issue("CN=Test User, C=KZ", userKey.getPublic(), aia());
        tokenCert = issue("CN=Token User, C=KZ", tokenKey.getPublic(), aia());
        tsaCert = issue("CN=Stand-in TSA, C=KZ", tsaKey.getPublic(),
                new Extension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping).getEncoded()));
        dir.mkdirs();
        writeKey(new File(dir, "user.p12"), "user", userKey.getPrivate(), userCert, KEY_PASSWORD);
        writeKey(new File(dir, "token.p12"), TOKEN_ALIAS, tokenKey.getPrivate(), tokenCert, TOKEN_PIN);
        Files.write(new File(dir, "ca.cer").toPath(), caCert.getEncoded());
        Files.write(new File(dir, "ca.b64").toPath(), Base64.getEncoder().encode(caCert.getEncoded()));

        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsaKey.getPrivate(), tsaCert),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                new ASN1ObjectIdentifier("1.2.3.4.1"));
        tokens.addCertificates(new JcaCertStore(Collections.singletonList(tsaCert)));
        tsp = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);

        server.createContext("/ca.cer", exchange -> reply(exchange, "application/pkix-cert", caCert::getEncoded));
        server.createContext("/ocsp", exchange -> reply(exchange, "application/ocsp-response", () -> ocsp(exchange)));
        server.createContext("/tsp", exchange -> reply(exchange, "application/timestamp-reply",
                () -> tsp.generate(new TimeStampRequest(exchange.getRequestBody()), BigInteger.valueOf(++serial), new Date()).getEncoded()));
        server.start();
    }

    /** OCSP answers revoked (key compromise) for this certificate from now on. */
    public void revoke(X509Certificate cert) {
        revoked.add(cert.getSerialNumber());
    }

    public void stop() {
        server.stop(0);
    }

    private byte[] ocsp(HttpExchange exchange) throws Exception {
        byte[] request;
        if ("POST".equals(exchange.getRequestMethod())) {
            request = exchange.getRequestBody().readAllBytes();
        } else {
            String path = exchange.getRequestURI().getRawPath();
            request = Base64.getDecoder().decode(URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8"));
        }
        BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded())));
        for (Req req : new OCSPReq(request).getRequestList()) {
            BigInteger number = req.getCertID().getSerialNumber();
            // The revocation time reported is the moment of each request, not the moment revoke
            // was called, so it moves forward with every answer; a real responder reports the
            // fixed time at which the certificate was revoked.
            builder.addResponse(req.getCertID(), revoked.contains(number) ? new RevokedStatus(new Date(), CRLReason.keyCompromise)
                    : issued.contains(number) ? CertificateStatus.GOOD : new UnknownStatus());
        }
        return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, builder.build(
                new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate()),
                new X509CertificateHolder[]{new JcaX509CertificateHolder(caCert)}, new Date())).getEncoded();
    }

    private interface Body {
        byte[] get() throws Exception;
    }

    private static void reply(HttpExchange exchange, String contentType, Body body) {
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes;
            try {
                bytes = body.get();
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Extension aia() throws Exception {
        return new Extension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription[]{
                new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, url + "/ocsp")),
                new AccessDescription(AccessDescription.id_ad_caIssuers, new GeneralName(GeneralName.uniformResourceIdentifier, url + "/ca.cer"))
        }).getEncoded());
    }

    private X509Certificate issue(String subject, PublicKey key, Extension extension) throws Exception {
        BigInteger number = BigInteger.valueOf(System.nanoTime());
        issued.add(number);
        long now = System.currentTimeMillis();
        X500Name issuer = caCert == null ? new X500Name(subject) : X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded());
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, number,
                new Date(now - TimeUnit.DAYS.toMillis(1)), new Date(now + TimeUnit.DAYS.toMillis(365)), new X500Name(subject), key);
        builder.addExtension(extension);
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())));
    }

    private static KeyPair newKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeKey(File file, String alias, PrivateKey key, X509Certificate cert, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry(alias, key, password.toCharArray(), new X509Certificate[]{cert});
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, password.toCharArray());
        }
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "pki");
        Pki pki = new Pki(dir, args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("PKI stand-in on " + pki.url + ": OCSP " + pki.url + "/ocsp, TSP " + pki.url + "/tsp, CA " + pki.url + "/ca.cer");
        System.out.println("Wrote to " + dir.getAbsolutePath() + ": user.p12 (password " + KEY_PASSWORD + "), token.p12 (alias "
                + TOKEN_ALIAS + ", PIN " + TOKEN_PIN + "), ca.cer, ca.b64 (issuerCert)");
    }
}
