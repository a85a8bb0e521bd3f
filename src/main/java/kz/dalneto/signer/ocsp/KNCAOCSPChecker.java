/*
 * Checks the revocation status of end-entity certificates over OCSP, as a PKIX path checker that
 * runs only in reverse order. check takes the responder URL from a system property, or else from
 * the certificate's Authority Information Access extension. It finds the issuer in the CA map or
 * downloads it, then builds and sends a request. It checks the response's signer, signature,
 * freshness, nonce, serial and status, and throws CertPathValidatorException on any failure.
 * Responses are kept in instance fields for the getters, so an instance holds state from its
 * latest check call.
 */
package kz.dalneto.signer.ocsp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import kz.gov.pki.kalkan.asn1.ASN1InputStream;
import kz.gov.pki.kalkan.asn1.DERObject;
import kz.gov.pki.kalkan.asn1.DEROctetString;
import kz.gov.pki.kalkan.asn1.ocsp.OCSPObjectIdentifiers;
import kz.gov.pki.kalkan.asn1.x509.AccessDescription;
import kz.gov.pki.kalkan.asn1.x509.AuthorityInformationAccess;
import kz.gov.pki.kalkan.asn1.x509.KeyPurposeId;
import kz.gov.pki.kalkan.asn1.x509.X509Extension;
import kz.gov.pki.kalkan.asn1.x509.X509Extensions;
import kz.gov.pki.kalkan.asn1.x509.X509ObjectIdentifiers;
import kz.gov.pki.kalkan.exception.KalkanException;
import kz.gov.pki.kalkan.exception.OCSPCode;
import kz.gov.pki.kalkan.ocsp.BasicOCSPResp;
import kz.gov.pki.kalkan.ocsp.CertificateID;
import kz.gov.pki.kalkan.ocsp.OCSPException;
import kz.gov.pki.kalkan.ocsp.OCSPReq;
import kz.gov.pki.kalkan.ocsp.OCSPReqGenerator;
import kz.gov.pki.kalkan.ocsp.OCSPResp;
import kz.gov.pki.kalkan.ocsp.RevokedStatus;
import kz.gov.pki.kalkan.ocsp.SingleResp;
import kz.gov.pki.kalkan.util.encoders.Base64;
import kz.dalneto.signer.Utils;
import kz.dalneto.signer.common.BundleLog;

/**
 * Реализует OCSP Checker для Kalkan OCSP служб
 */
public class KNCAOCSPChecker extends PKIXCertPathChecker {

    /**
     * The value is read once, in the static block, so changing the system property after the class
     * has loaded has no effect.
     */
    public static final String OCSP_ALLOWED_PERIOD_PROP = "knca.ocsp.allowedperiod";
    //system property of OCSP responder URL in the format http[s]://host[:port]/uri
    public static final String OCSP_RESPONDER_URL_PROP = "knca.ocspresponderURL";

    /**
     * Connect and read timeout in milliseconds; only the POST branch of sendOCSPRequest applies
     * it.
     */
    private static final int TIMEOUT = 5000;

    /**
     * Trusted CA certificates keyed by subject. They are used to find the target's issuer and to
     * anchor the responder's chain in checkOCSPCert.
     */
    private Map<X500Principal, X509Certificate> caCertsMap;

    private String httpMethod;
    /**
     * When non-null, the nonce is sent as a request extension and must come back unchanged in the
     * response.
     */
    private byte[] nonce;
    private String hashAlgOid;
    private String provider;

    // the max allowed period in ms (300 000 by default is 5 min)
    // max value is 1 hour
    private static int allowedPeriod;

    /**
     * CRL reason code argument identifier
     */
    public static final String REV_REASON = "reason";

    /**
     * CRL time argument identifier
     */
    public static final String REV_TIME = "time";


    static {
        // When the property is absent or not a number, valueOf throws and the 300000 ms default
        // stays. For example, "abc" gives 300000.
        Integer allowedPeriodPropValue = 300000;
        try {
            allowedPeriodPropValue = Integer.valueOf(
                    System.getProperty(OCSP_ALLOWED_PERIOD_PROP, allowedPeriodPropValue.toString()));
        } catch (NumberFormatException ignored) {
        }

        // Values of 3600000 or more are capped, so "7200000" becomes 3600000.
        allowedPeriod = allowedPeriodPropValue >= 3600000 ? 3600000 : allowedPeriodPropValue;
    }

    public KNCAOCSPChecker(Map<X500Principal, X509Certificate> caCertsMap) {
        // Defaults to HASH_GOST34311 for the certificate ID, GET transport, no nonce and the
        // KALKAN provider.
        this(caCertsMap, CertificateID.HASH_GOST34311, "GET", null, "KALKAN");
    }

    public KNCAOCSPChecker(Map<X500Principal, X509Certificate> caCertsMap, String hashAlgOid,
            String httpMethod, byte[] nonce, String provider) {
        super();
        // A null map becomes empty, so later lookups return null instead of throwing. A null hash
        // falls back to HASH_SHA1 and a null provider to KALKAN. Any httpMethod other than "POST",
        // including null, means GET.
        this.caCertsMap = caCertsMap == null ? Collections.emptyMap() : caCertsMap;
        this.httpMethod = httpMethod;
        this.nonce = nonce;
        this.hashAlgOid = hashAlgOid == null ? CertificateID.HASH_SHA1 : hashAlgOid;
        this.provider = provider == null ? "KALKAN" : provider;
    }

    @Override
    public void init(boolean forward) throws CertPathValidatorException {
        // Only reverse checking, from the trust anchor toward the target, is accepted, which
        // matches isForwardCheckingSupported returning false.
        if (forward) {
            throw new CertPathValidatorException("Forward checking not supported");
        }
    }

    @Override
    public boolean isForwardCheckingSupported() {
        return false;
    }

    @Override
    public Set<String> getSupportedExtensions() {
        // No critical extensions are claimed, and check never removes entries from
        // unresolvedCritExts.
        return Collections.emptySet();
    }

    /**
     * Assigned only after every check passes. If check fails, it keeps the value from the last
     * successful call, or stays null.
     */
    private BasicOCSPResp basicOCSPResponse;
    /**
     * Assigned as soon as the responder reports status 0, before signature, freshness and status
     * checks. It can therefore hold a response that later failed.
     */
    private OCSPResp ocspResponse;

    @Override
    public void check(Certificate cert, Collection<String> unresolvedCritExts) throws CertPathValidatorException {

        X509Certificate targetCert = (X509Certificate) cert;

        // if current is a CA certificate, than skip checking
        if (targetCert.getBasicConstraints() >= 0) {
            return;    // accepts only end certificates
        }

        // A URL in the system property takes precedence, and the AIA extension is parsed only when
        // the property is unset.
        String ocspUrlStr = System.getProperty(OCSP_RESPONDER_URL_PROP);

        try {

            OcspInfo ocspInfo = null;

            // if ocsp url is not resolved as system property, then find it in an extension
            if (ocspUrlStr == null) {
                ocspInfo = getOCSPAccessLocation(targetCert);
            }

            if (ocspInfo != null) {
                ocspUrlStr = ocspInfo.ocspUrl;
            }

            // find issuer certificate in trusted CA certs, otherwise download it from the CA issuers location

            X509Certificate issuerCert = caCertsMap.get(targetCert.getIssuerX500Principal());
            if (issuerCert == null) {
                // The issuer is downloaded from the AIA CA issuers location. Any download or parse
                // error is logged, and the case is reported as issuer not found.
                try {
                    issuerCert = Utils.getCertFromStream(Utils.getRequest(ocspInfo.caIssuersPath));
                } catch (Exception e) {
                    BundleLog.LOG.error(e.getMessage(), e);
                }
                if(issuerCert == null)
                    throw new KalkanException(OCSPCode.TARGET_CERT_ISSUER_NOT_FOUND);
            }

            if (ocspUrlStr == null) {
                throw new KalkanException(OCSPCode.OCSP_URL_NOT_DEFINED);
            }

            // generate OCSP request

            OCSPReq ocspReq = generateOCSPRequest(targetCert.getSerialNumber(), issuerCert);
            byte[] ocspReqBytes = ocspReq.getEncoded();

            // execute OCSP request

            OCSPResp ocspResp = sendOCSPRequest(ocspUrlStr, ocspReqBytes);

            // Status 0 is the OCSP successful response status. Any other value is reported in the
            // exception under the key "status".
            if (ocspResp.getStatus() != 0) {
                throw new KalkanException(OCSPCode.OCSP_RESP_NOT_SUCCESSFUL)
                        .set("status", ocspResp.getStatus());
            }

            ocspResponse = ocspResp;

            BasicOCSPResp basicOCSPResp = (BasicOCSPResp) ocspResp.getResponseObject();

            // the response is signed by the issuer itself or by a responder certified by a trusted CA
            X509Certificate[] ocspCerts = basicOCSPResp.getCerts(provider);
            // The issuer is taken as the signer unless the response's first embedded certificate
            // differs from it. That certificate must then chain to a trusted CA and carry the
            // no-check extension.
            X509Certificate ocspCert = issuerCert;
            if (ocspCerts.length > 0 && !ocspCerts[0].equals(issuerCert)) {
                ocspCert = ocspCerts[0];
                checkOCSPCert(ocspCert);
            }
            if (!basicOCSPResp.verify(ocspCert.getPublicKey(), provider)) {
                throw new KalkanException(OCSPCode.OCSP_RESP_NOT_VERIFIED);
            }

            // the response is fresh and answers this request
            if (Math.abs(System.currentTimeMillis() - basicOCSPResp.getProducedAt().getTime()) > allowedPeriod) {
                throw new KalkanException(OCSPCode.OCSP_RESP_EXPIRED);
            }
            // getExtensionValue returns the extension value wrapped in an outer DER octet string.
            // The request's value is itself an octet string of the nonce, so the expected bytes
            // are wrapped twice.
            if (nonce != null && !Arrays.equals(new DEROctetString(new DEROctetString(nonce)).getEncoded(),
                    basicOCSPResp.getExtensionValue(OCSPObjectIdentifiers.id_pkix_ocsp_nonce.getId()))) {
                throw new KalkanException(OCSPCode.NONCE_NOT_MATCHED);
            }
            // Only the first single response is examined, and its serial number must equal the
            // target's.
            SingleResp singleResp = basicOCSPResp.getResponses()[0];
            if (!targetCert.getSerialNumber().equals(singleResp.getCertID().getSerialNumber())) {
                throw new KalkanException(OCSPCode.CERT_ID_NOT_MATCHED);
            }

            // the certificate is good
            Object certStatus = singleResp.getCertStatus();
            // A revoked status is reported with its reason and time under REV_REASON and REV_TIME.
            // A null status means good, and any other status is reported as unknown.
            if (certStatus instanceof RevokedStatus) {
                throw new KalkanException(OCSPCode.CERT_REVOKED)
                        .set(REV_REASON, ((RevokedStatus) certStatus).getRevocationReason())
                        .set(REV_TIME, ((RevokedStatus) certStatus).getRevocationTime());
            }
            if (certStatus != null) {
                throw new KalkanException(OCSPCode.CERT_STATUS_UNKNOWN);
            }

            basicOCSPResponse = basicOCSPResp;

        } catch (Exception e) {
            // Every failure, including each KalkanException above, is wrapped with its cause into
            // the exception type the PKIX API expects.
            throw new CertPathValidatorException(e);
        }

    }

    private void checkOCSPCert(X509Certificate ocspCert) throws KalkanException {

        // check sequence of responder until root CA in caCertsMap

        X509Certificate trustedCert = caCertsMap.get(ocspCert.getIssuerX500Principal());
        if (trustedCert == null) {
            throw new KalkanException(OCSPCode.OCSP_CERT_ISSUER_NOT_FOUND);
        }
        for (int i = 0; i < caCertsMap.size() && !trustedCert.getIssuerX500Principal().equals(trustedCert.getSubjectX500Principal()); i++) {
            X509Certificate topTrustedCert = caCertsMap.get(trustedCert.getIssuerX500Principal());
            if (topTrustedCert == null) {
                break;
            } else {
                trustedCert = topTrustedCert;
            }
        }

        Set<TrustAnchor> trustedAnchors = new HashSet<TrustAnchor>();
        trustedAnchors.add(new TrustAnchor(trustedCert, null));

        // The store holds every trusted CA plus the responder certificate, so the builder can find
        // the intermediates between the anchor and the responder.
        List<Certificate> chainList = new ArrayList<>(caCertsMap.values());
        chainList.add(ocspCert);

        CollectionCertStoreParameters certStoreParams = new CollectionCertStoreParameters(chainList);

        // validate path

        try {
            CertStore certStore = CertStore.getInstance("Collection", certStoreParams, provider);

            X509CertSelector selector = new X509CertSelector();
            // The path must end exactly at the responder certificate, and that certificate must
            // allow OCSP signing.
            selector.setCertificate(ocspCert);
            Set<String> extKeyUsageSet = new HashSet<String>();
            extKeyUsageSet.add(KeyPurposeId.id_kp_OCSPSigning.getId());
            selector.setExtendedKeyUsage(extKeyUsageSet);

            CertPathBuilder certPathBuilder = CertPathBuilder.getInstance("PKIX", provider);
            PKIXBuilderParameters builderParams = new PKIXBuilderParameters(trustedAnchors, selector);
            builderParams.setSigProvider(provider);
            builderParams.addCertStore(certStore);
            // Revocation checking is off, so building the responder's path needs no further
            // revocation data.
            builderParams.setRevocationEnabled(false);

            certPathBuilder.build(builderParams);

        } catch (Exception e) {
            throw new KalkanException(e, OCSPCode.OCSP_CERT_NOT_VALIDATED);
        }

        // check if certificate contains extension "no check"

        if (ocspCert.getExtensionValue(OCSPObjectIdentifiers.id_pkix_ocsp_nocheck.getId()) == null) {
            throw new KalkanException(OCSPCode.NOCHECK_EXT_NOT_FOUND);
        }
    }

    /**
     * Send http-request for validation certificate
     */
    private OCSPResp sendOCSPRequest(String ocspUrlStr, byte[] ocspReqBytes) throws IOException, OCSPException {

        if (!ocspUrlStr.startsWith("http")) {
            BundleLog.LOG.info("OCSP url from cert: " + ocspUrlStr);
            ocspUrlStr = "http://" + ocspUrlStr;
            BundleLog.LOG.info("Formatted OCSP url: " + ocspUrlStr);
        }

        HttpURLConnection con = null;
        InputStream in = null;
        OutputStream os = null;
        OCSPResp ocspResp = null;
        try {
            if ("POST".equals(httpMethod)) {
                URL ocspUrl = new URL(ocspUrlStr);
                con = (HttpURLConnection) ocspUrl.openConnection();
                con.setConnectTimeout(TIMEOUT);
                con.setReadTimeout(TIMEOUT);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/ocsp-request");
                os = con.getOutputStream();
                os.write(ocspReqBytes);

            } else if (ocspUrlStr.endsWith("/")) {
                URL ocspUrl = new URL(ocspUrlStr + URLEncoder.encode(Base64.encodeStr(ocspReqBytes), "UTF-8"));
                con = (HttpURLConnection) ocspUrl.openConnection();
            } else {
                URL ocspUrl = new URL(ocspUrlStr + "/" + URLEncoder.encode(Base64.encodeStr(ocspReqBytes), "UTF-8"));
                con = (HttpURLConnection) ocspUrl.openConnection();
            }

            // Only HTTP 200 with a content type exactly equal to "application/ocsp-response" is
            // parsed. Anything else becomes an OCSPException.
            if (con.getResponseCode() != 200) {
                throw new OCSPException("HTTP error code: " + con.getResponseCode());
            }
            if (!"application/ocsp-response".equals(con.getContentType())) {
                throw new OCSPException("Wrong content-type: " + con.getContentType());
            }

            in = con.getInputStream();
            ocspResp = new OCSPResp(in);

        } finally {
            // Close errors are printed rather than thrown, so they cannot replace an exception
            // already in flight, and the connection is always disconnected.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    System.err.println("[KNCACertPathChecker] Error closing instream: " + e.getMessage());
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    System.err.println("[KNCACertPathChecker] Error closing outstream: " + e.getMessage());
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }

        return ocspResp;
    }

    /**
     * Get from certificate the url of OCSP service and the CA issuers location.
     * The Authority Information Access extension must be present in the certificate.
     */
    private OcspInfo getOCSPAccessLocation(X509Certificate targetCert) throws IOException, KalkanException {

        String ocspUrl = null;
        String caIssuerPath = null;

        // A missing extension means neither the OCSP URL nor the issuer location can be found, so
        // it fails at once.
        byte[] authInfoAccessExt = targetCert.getExtensionValue(
                X509Extensions.AuthorityInfoAccess.getId());
        if (authInfoAccessExt == null) {
            throw new KalkanException(OCSPCode.AUTH_INFO_ACCESS_NOT_FOUND);
        }

        // getExtensionValue returns an octet string wrapping the encoded extension, so the value
        // is read twice: first the wrapper, then the AuthorityInformationAccess inside it.
        ASN1InputStream asn1In = new ASN1InputStream(authInfoAccessExt);
        DEROctetString octetString = (DEROctetString) asn1In.readObject();
        asn1In.close();

        asn1In = new ASN1InputStream(octetString.getOctets());
        DERObject derObj = asn1In.readObject();
        asn1In.close();

        AuthorityInformationAccess authInfoAccess = AuthorityInformationAccess.getInstance(derObj);
        AccessDescription[] accessDescriptions = authInfoAccess.getAccessDescriptions();

        // If a method appears more than once, the last entry wins. A method that never appears
        // leaves its field null in the returned OcspInfo.
        for (int i = 0; i < accessDescriptions.length; i++) {
            if (accessDescriptions[i].getAccessMethod().equals(X509ObjectIdentifiers.ocspAccessMethod)) {
                ocspUrl = accessDescriptions[i].getAccessLocation().getName().toString();
            }
            if (accessDescriptions[i].getAccessMethod().equals(X509ObjectIdentifiers.id_ad_caIssuers)) {
                caIssuerPath = accessDescriptions[i].getAccessLocation().getName().toString();
            }
        }
        return new OcspInfo(caIssuerPath, ocspUrl);
    }

    /**
     * Generate OCSP request
     */
    private OCSPReq generateOCSPRequest(BigInteger targetCertSerNum, X509Certificate issuerCert) throws OCSPException {

        // generate the request
        OCSPReqGenerator gen = new OCSPReqGenerator();

        // The certificate ID hashes the issuer with hashAlgOid and names the target by serial
        // number, so the responder can identify the target without its full certificate.
        CertificateID certId = new CertificateID(hashAlgOid, issuerCert, targetCertSerNum, provider);
        gen.addRequest(certId);

        // if present nonce value, then add nonce extension in request
        if (nonce != null) {
            Hashtable exts = new Hashtable();
            // The non-critical nonce extension wraps the nonce twice, which is the same encoding
            // check compares against.
            X509Extension nonceExt = new X509Extension(false, new DEROctetString(new DEROctetString(nonce)));
            exts.put(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, nonceExt);
            gen.setRequestExtensions(new X509Extensions(exts));
        }

        return gen.generate();
    }

    /**
     * Returns null until a check call has fully succeeded.
     */
    public BasicOCSPResp getBasicOCSPResponse() {
        return basicOCSPResponse;
    }

    /**
     * Returns null until a check call has received a successful response status.
     */
    public OCSPResp getOCSPResponse() {
        return ocspResponse;
    }
}
