/*
 * Static helpers shared by the signer: Base64 encoding and decoding, parsing an X.509 certificate
 * from bytes or a stream, opening a URL for reading, and logging heap use through BundleLog.
 * getCert wraps the bytes in a stream and hands them to getCertFromStream, which owns and closes
 * that stream.
 */
package kz.dalneto.signer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import kz.dalneto.signer.common.BundleLog;

public class Utils {

    /**
     * 1,048,576 bytes; integer division truncates, so 1,572,864 bytes of free memory log as 1 MB.
     */
    private static final long MB = 1024 * 1024;

    public static String bytesToBase64(byte[] data) {
        // The basic encoder emits one line with no breaks, unlike the MIME decoder used below.
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] b64decode(String data) {
        // The MIME decoder skips line breaks, so Base64 copied from a PEM file is accepted too.
        return Base64.getMimeDecoder().decode(data);
    }

    public static X509Certificate getCert(byte[] data) throws CertificateException, IOException {
        return getCertFromStream(new ByteArrayInputStream(data));
    }

    /** HTTP GET; the caller reads the body from the returned stream. */
    public static InputStream getRequest(String url) throws IOException {
        // The caller must close the stream.
        return new URL(url).openStream();
    }

    public static X509Certificate getCertFromStream(InputStream stream) throws CertificateException, IOException {
        // The passed stream is closed here, even when parsing fails.
        try (InputStream in = stream) {
            // CertificateFactory reads one certificate, DER or PEM, from the stream.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    public static void printMemory(boolean collectGarbage) {
        Runtime runtime = Runtime.getRuntime();
        if (collectGarbage) {
            // System.gc is only a request, so the figures may still include garbage.
            runtime.gc();
        }
        // Used memory is the allocated heap minus its free part.
        BundleLog.LOG.info("Memory: used " + (runtime.totalMemory() - runtime.freeMemory()) / MB + " MB, free "
                + runtime.freeMemory() / MB + " MB, max " + runtime.maxMemory() / MB + " MB");
    }
}
