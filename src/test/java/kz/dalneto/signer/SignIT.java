/*
 * End-to-end tests that send JSON requests to the ModuleService of the bundle started in a real
 * framework, with the Pki object supplying certificates, key files, a base URL with /tsp and /ocsp
 * paths, and revocation. start points the TSP and token-file properties at Pki before the bundle
 * starts, and all tests share that framework, service and Pki. call sends each request while a
 * second thread answers the password dialog; ok and assertFailure unpack the reply, and the CMS
 * results are checked with BouncyCastle against Pki's certificates. Tests that set
 * knca.ocspresponderURL clear it in finally so the other tests get the OCSP address from the
 * certificate.
 */
package kz.dalneto.signer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertPathValidatorException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;
import kz.dalneto.signer.ocsp.OcspService;
import kz.gov.pki.osgi.layer.api.ModuleService;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.launch.Framework;
import standin.Host;
import standin.Pki;

/** Requests through the ModuleService that the bundle registers, with the password typed into its dialog. */
public class SignIT {

    static final byte[] FILE1 = "first file".getBytes(StandardCharsets.UTF_8);
    static final byte[] FILE2 = "second file".getBytes(StandardCharsets.UTF_8);
    /**
     * sign sends this one string for any number of files; the first signature must carry it
     * verbatim in a signed attribute.
     */
    static final String FILE_NAMES = "first.txt<>second.txt";

    /**
     * As a ClassRule, the folder exists before start and is deleted only after stop.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    static File pkiFiles;
    static Pki pki;
    static Framework framework;
    static ModuleService service;

    @BeforeClass
    public static void start() throws Exception {
        pkiFiles = folder.newFolder();
        // Pki comes first because the TSP property below is built from its URL.
        pki = new Pki(pkiFiles, 0);
        System.setProperty("knca.tspURL", pki.url + "/tsp");
        // token.p12 inside the Pki folder serves as the token store for the isKaztoken requests.
        System.setProperty("kaztoken.file", new File(pkiFiles, "token.p12").getPath());
        framework = Host.startFramework(folder.newFolder());
        // Registered before startBundle, because HostIT shows that the bundle will not start
        // without a Provider service.
        Host.registerProvider(framework.getBundleContext());
        service = Host.startBundle(framework.getBundleContext(), HostIT.JAR);
    }

    @AfterClass
    public static void stop() throws Exception {
        // The framework is stopped before Pki, so the bundle cannot call the PKI services after
        // they are gone.
        framework.stop();
        pki.stop();
    }

    @Test
    public void signsFirstFileDetachedWithOcspAndLaterFilesTimeStamped() throws Exception {
        // Two files give two Base64 CMS structures in body, one for each file and in the same
        // order.
        JSONArray body = ok(call(sign(storagePath(), FILE1, FILE2), Pki.KEY_PASSWORD));
        assertEquals(2, body.length());

        // The first signature is detached, so FILE1 is supplied as external content for
        // verification.
        CMSSignedData first = new CMSSignedData(new CMSProcessableByteArray(FILE1), decode(body.getString(0)));
        assertTrue(new CMSSignedData(decode(body.getString(0))).isDetachedSignature());
        SignerInformation signer = verify(first, pki.userCert);
        // The digest OID is SHA-256.
        assertEquals("2.16.840.1.101.3.4.2.1", signer.getDigestAlgOID());
        // The signed attribute 1.2.840.113549.1.9.77 holds the fileNames string as UTF8String.
        assertEquals(FILE_NAMES, DERUTF8String.getInstance(value(signer.getSignedAttributes(), "1.2.840.113549.1.9.77")).getString());
        // The signed attribute id-pkix-ocsp-basic embeds a basic OCSP response for the signer
        // certificate.
        assertGoodOcsp(ASN1OctetString.getInstance(value(signer.getSignedAttributes(), "1.3.6.1.5.5.7.48.1.1")).getOctets());

        CMSSignedData second = new CMSSignedData(decode(body.getString(1)));
        // The second signature encapsulates FILE2 and has a single signer.
        assertArrayEquals(FILE2, (byte[]) second.getSignedContent().getContent());
        assertEquals(1, second.getSignerInfos().size());
        SignerInformation timeStamped = verify(second, pki.userCert);
        // The signature time-stamp token is stored as an unsigned attribute, so the signature
        // still verifies without it.
        TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(value(timeStamped.getUnsignedAttributes(), "1.2.840.113549.1.9.16.2.14")));
        token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(pki.tsaCert));
        // The token's message imprint must be the SHA-1 of this signer's signature bytes, not of
        // the file.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(timeStamped.getSignature()), token.getTimeStampInfo().getMessageImprintDigest());
    }

    @Test
    public void signsWithTokenKeyAndListsTokenKeys() throws Exception {
        // With isKaztoken set, the key is chosen by alias from the token file, and the PIN is
        // typed into the same dialog.
        JSONObject args = sign(new JSONObject().put("isKaztoken", true).put("alias", Pki.TOKEN_ALIAS), FILE1);
        verify(new CMSSignedData(new CMSProcessableByteArray(FILE1), decode(ok(call(args, Pki.TOKEN_PIN)).getString(0))), pki.tokenCert);

        // getKaztokenKeys also asks for the PIN; each entry describes one key on the token.
        JSONObject key = ok(call(new JSONObject().put("method", "getKaztokenKeys"), Pki.TOKEN_PIN)).getJSONObject(0);
        assertEquals(Pki.TOKEN_ALIAS, key.getString("alias"));
        assertEquals("CN=Token User,C=KZ", key.getString("dn"));
        // notAfter is formatted as dd.MM.yyyy in the JVM's default time zone.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(pki.tokenCert.getNotAfter()), key.getString("notAfter"));
        assertEquals("RSA", key.getString("alg"));
    }

    @Test
    public void cancelledDialogAndWrongPasswordFail() throws Exception {
        // A null password closes the dialog, and the reply carries the expected cancellation
        // message.
        assertFailure(call(new JSONObject().put("method", "getKaztokenKeys"), null), "отмена ввода пароля");
        // A wrong password gives the general error text, then ": " and a detail, the format
        // SignException builds when a detail is given.
        assertFailure(call(sign(storagePath(), FILE1), "wrong"), "ошибка обработки команды: ");
    }

    @Test
    public void batchRunsAloneShowsProgressAndStopsWhenNotPolled() throws Exception {
        // This responder holds each OCSP answer 11 s, past the 10 s that a batch waits for a poll.
        HttpServer slowOcsp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The responder forwards each request to the same path on Pki and relays its content type
        // and body, so the answers stay valid, only late.
        slowOcsp.createContext("/", exchange -> {
            try {
                Thread.sleep(11000);
            } catch (InterruptedException ignored) {
            }
            HttpURLConnection con = (HttpURLConnection) new URL(pki.url + exchange.getRequestURI().getRawPath()).openConnection();
            byte[] answer = con.getInputStream().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", con.getContentType());
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        slowOcsp.start();
        // Pointing the OCSP property at the slow responder makes the batch's OCSP step outlast the
        // 10-second wait.
        System.setProperty("knca.ocspresponderURL", "http://127.0.0.1:" + slowOcsp.getAddress().getPort() + "/ocsp");
        // Loaded through the bundle so the static progress read is the one of the class the bundle
        // runs, not a separate copy on the test class path.
        Method percent = FrameworkUtil.getBundle(service.getClass()).loadClass("kz.dalneto.signer.sign.SignProcessor").getMethod("getProcessPercent");
        try {
            // Run on another thread, because call blocks until the batch replies.
            FutureTask<String> batch = new FutureTask<>(() -> call(sign(storagePath(), FILE1), Pki.KEY_PASSWORD));
            new Thread(batch).start();
            int progress;
            // 100 means no process is running, so this waits until the batch has begun.
            while ((progress = (Integer) percent.invoke(null)) == 100) {
                Thread.sleep(20);
            }
            assertTrue(progress >= 0 && progress <= 99);
            // A second request during the batch is refused, and call still requires its password
            // dialog to appear.
            assertFailure(call(sign(storagePath(), FILE2), Pki.KEY_PASSWORD), "процесс уже запущен (имеется незавершенный процесс)");
            // Nothing polls the batch, so it stops after 10 seconds with the timeout message.
            assertFailure(batch.get(), "процесс остановлен по таймауту");
            // After the timeout, progress reads 100 again, so later requests are not blocked.
            assertEquals(100, percent.invoke(null));
        } finally {
            System.clearProperty("knca.ocspresponderURL");
            slowOcsp.stop(0);
        }
    }

    @Test
    public void ocspCheckTakesResponderAndIssuerFromCertificate() throws Exception {
        // With a null issuer, the responder address and the issuer both come from the user
        // certificate.
        assertGoodOcsp(OcspService.getOcspResp(pki.userCert, null));
        try {
            // The TSA certificate carries no authority information access, so without the property
            // no responder is known.
            OcspService.getOcspResp(pki.tsaCert, pki.caCert);
            fail();
        } catch (CertPathValidatorException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("AUTH_INFO_ACCESS_NOT_FOUND"));
        }
        // The property supplies the responder for a certificate that names none.
        System.setProperty("knca.ocspresponderURL", pki.url + "/ocsp");
        pki.revoke(pki.tsaCert);
        try {
            OcspService.getOcspResp(pki.tsaCert, pki.caCert);
            fail();
        } catch (CertPathValidatorException e) {
            // Reason code 1 is keyCompromise in the CRL reason list.
            assertTrue(e.getMessage(), e.getMessage().contains("CERT_REVOKED {reason=1, time="));
        } finally {
            System.clearProperty("knca.ocspresponderURL");
        }
    }

    static JSONObject storagePath() {
        // The signing key is read from user.p12 in the Pki folder.
        return new JSONObject().put("storagePath", new File(pkiFiles, "user.p12").getPath());
    }

    /**
     * Puts the files, fileNames and the DER of the CA certificate (as issuerCert) into args,
     * changing the passed object, and wraps it as {"method":"sign","args":args}; for example,
     * sign(storagePath(), FILE1) sends a files array with one Base64 entry.
     */
    static JSONObject sign(JSONObject args, byte[]... files) throws Exception {
        JSONArray encoded = new JSONArray();
        for (byte[] file : files) {
            encoded.put(Base64.getEncoder().encodeToString(file));
        }
        args.put("files", encoded).put("fileNames", FILE_NAMES).put("issuerCert", Base64.getEncoder().encodeToString(pki.caCert.getEncoded()));
        return new JSONObject().put("method", "sign").put("args", args);
    }

    /** Sends the request; another thread types the password into the dialog and presses Enter, or closes the dialog when it is null. */
    static String call(JSONObject request, String password) throws Exception {
        // Polls every 50 ms; when several dialogs are showing, the last one in the window list is
        // used.
        FutureTask<JDialog> typist = new FutureTask<>(() -> {
            JDialog dialog = null;
            while (dialog == null) {
                Thread.sleep(50);
                for (Window window : Window.getWindows()) {
                    dialog = window instanceof JDialog && window.isShowing() ? (JDialog) window : dialog;
                }
            }
            JDialog shown = dialog;
            // The dialog is changed on the Swing event thread, and the typist waits until that is
            // done.
            SwingUtilities.invokeAndWait(() -> {
                if (password == null) {
                    // WINDOW_CLOSING acts as if the user closed the dialog.
                    shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING));
                } else {
                    passwordField(shown).setText(password);
                    // Clicking the root pane's default button stands for pressing Enter.
                    shown.getRootPane().getDefaultButton().doClick();
                }
            });
            return shown;
        });
        Thread thread = new Thread(typist);
        // A daemon thread, so a typist that never finds a dialog does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        // Blocks until the bundle replies, which happens only after the dialog is answered.
        String reply = service.process(request.toString(), null);
        // The typist has up to 10 s after the reply; a TimeoutException here means no dialog was
        // shown.
        JDialog dialog = typist.get(10, TimeUnit.SECONDS);
        assertEquals("Ввод пароля", dialog.getTitle());
        assertTrue(dialog.isModal() && dialog.isAlwaysOnTop());
        return reply;
    }

    static JPasswordField passwordField(Container container) {
        // Depth-first search that gives the first password field found, or null if there is none.
        for (Component child : container.getComponents()) {
            JPasswordField field = child instanceof JPasswordField ? (JPasswordField) child
                    : child instanceof Container ? passwordField((Container) child) : null;
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    static JSONArray ok(String reply) {
        JSONObject json = new JSONObject(reply);
        // The full reply is the assertion message, so a failure shows the server's error text.
        assertEquals(reply, 200, json.getInt("code"));
        return json.getJSONArray("body");
    }

    static void assertFailure(String reply, String messageStart) {
        JSONObject json = new JSONObject(reply);
        assertEquals(500, json.getInt("code"));
        assertTrue(reply, json.getString("message").startsWith(messageStart));
    }

    static byte[] decode(String b64) {
        return Base64.getDecoder().decode(b64);
    }

    static SignerInformation verify(CMSSignedData signedData, X509Certificate cert) throws Exception {
        // Only the first signer is checked; the test data carries one.
        SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
        return signer;
    }

    static ASN1Encodable value(AttributeTable attributes, String oid) {
        // Gives the first value of the attribute; an absent attribute makes get return null, and
        // the chained calls fail with NullPointerException.
        return attributes.get(new ASN1ObjectIdentifier(oid)).getAttrValues().getObjectAt(0);
    }

    static void assertGoodOcsp(byte[] encoded) throws Exception {
        BasicOCSPResp response = new BasicOCSPResp(BasicOCSPResponse.getInstance(encoded));
        // The OCSP response must be signed by the CA key, and its first single response must
        // report GOOD.
        assertTrue(response.isSignatureValid(new JcaContentVerifierProviderBuilder().build(pki.caCert)));
        assertEquals(CertificateStatus.GOOD, response.getResponses()[0].getCertStatus());
    }
}
