/*
 * Builds one detached or encapsulated CMS signature in the ESEDO style. It first takes the key and
 * certificate from either a PKCS#12 file or the hardware token. If asked, it then fetches an OCSP
 * response. Next it builds a set of signed attributes: a content hash, the signing time, optional
 * file names, the OCSP response, the subject DN, the content type and a description. The digest is
 * chosen from the certificate's signature algorithm and used for both the hash attribute and the
 * signer. Between steps it calls SignProcessor.checkNeedStopProcess so that a stoppable run can be
 * abandoned, and if asked it adds a signature timestamp through CadesUtils at the end.
 */
package kz.dalneto.signer.sign;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;

import kz.gov.pki.kalkan.asn1.ASN1EncodableVector;
import kz.gov.pki.kalkan.asn1.DERGeneralizedTime;
import kz.gov.pki.kalkan.asn1.DERObjectIdentifier;
import kz.gov.pki.kalkan.asn1.DEROctetString;
import kz.gov.pki.kalkan.asn1.DERPrintableString;
import kz.gov.pki.kalkan.asn1.DERSet;
import kz.gov.pki.kalkan.asn1.DERUTF8String;
import kz.gov.pki.kalkan.asn1.cms.Attribute;
import kz.gov.pki.kalkan.asn1.cms.AttributeTable;
import kz.gov.pki.kalkan.asn1.x509.X509Name;
import kz.gov.pki.kalkan.jce.provider.KalkanProvider;
import kz.gov.pki.kalkan.jce.provider.cms.CMSProcessable;
import kz.gov.pki.kalkan.jce.provider.cms.CMSProcessableByteArray;
import kz.gov.pki.kalkan.jce.provider.cms.CMSSignedData;
import kz.gov.pki.kalkan.jce.provider.cms.CMSSignedDataGenerator;
import kz.gov.pki.kalkan.ocsp.CertificateID;
import kz.dalneto.signer.Utils;
import kz.dalneto.signer.dictionary.EsedoConsts;
import kz.dalneto.signer.model.KeyPair;
import kz.dalneto.signer.ocsp.OcspService;

public class SignCms {

    public static byte[] signCMS(KalkanProvider provider,
                                 String keyFileName,
                                 String password,
                                 byte[] dataToSign,
                                 String signFileNames,
                                 String caCertB64,
                                 boolean isStoppable,
                                 String alias,
                                 boolean useTsp,
                                 boolean useOcsp,
                                 boolean encapsulate
    ) throws Exception {
        Utils.printMemory(false);
        // The CA certificate is optional; when it is absent, null is passed on to the OCSP
        // request.
        X509Certificate caCert = null;
        if (caCertB64 != null) {
            caCert = Utils.getCert(Utils.b64decode(caCertB64));
        }
        PrivateKey privateKey;
        X509Certificate x509Certificate;
        // A non-null key file name selects a PKCS#12 file. Otherwise the key comes from the token
        // under the given alias.
        if (keyFileName != null) {
            File file = new File(keyFileName);
            FileInputStream fileInputStream = new FileInputStream(file);

            byte[] buf = new byte[fileInputStream.available()];
            fileInputStream.read(buf, 0, fileInputStream.available());
            fileInputStream.close();

            KeyStore store = KeyStore.getInstance("PKCS12", provider.getName());
            store.load(new ByteArrayInputStream(buf), password.toCharArray());
            Enumeration aliases = store.aliases();

            // After this loop, alias holds the last alias the store lists, which replaces any
            // alias passed in. With a single-entry file this is its only key.
            while (aliases.hasMoreElements()) {
                alias = aliases.nextElement().toString();
            }
            privateKey = (PrivateKey) store.getKey(alias, password.toCharArray());
            x509Certificate = (X509Certificate) store.getCertificate(alias);

        } else {
            KeyPair keyPair = KaztokenProcessor.getKeyPair(provider, password, alias);
            privateKey = keyPair.privateKey;
            x509Certificate = keyPair.certificate;
        }

        // This checks whether the caller has stopped polling for progress. If so, the sign run is
        // aborted before the OCSP network call.
        SignProcessor.checkNeedStopProcess(isStoppable);

        byte[] ocspResponse = null;
        if (useOcsp) {
            // The response is fetched first so that it can be embedded as a signed attribute
            // below.
            ocspResponse = OcspService.getOcspResp(x509Certificate, caCert);
        }

        //add required ESEDO attributes
        ASN1EncodableVector attr = new ASN1EncodableVector();

        SignProcessor.checkNeedStopProcess(isStoppable);

        // The digest algorithm, of the hash attribute and of the signer, follows the certificate's
        // signature algorithm. An unsupported OID throws here, before anything is signed.
        String digestAlg = getDigestAlg(x509Certificate);
        MessageDigest messageDigest = MessageDigest.getInstance(digestAlg, "KALKAN");
        messageDigest.reset();
        // The hash covers the whole input in memory, and it is computed with the same algorithm
        // the signer will use.
        byte[] hash = messageDigest.digest(dataToSign);
        attr.add(new Attribute(new DERObjectIdentifier(EsedoConsts.OID_SIGN_HASH), new DERSet(new DEROctetString(hash))));

        Date currentDate = new Date();
        // The signing time comes from the local clock, not from a timestamp server.
        Attribute signTimeAttribute = new Attribute(new DERObjectIdentifier(EsedoConsts.OID_SIGN_DATE), new DERSet(new DERGeneralizedTime(currentDate)));
        attr.add(signTimeAttribute);
        if (signFileNames != null) {
            attr.add(new Attribute(new DERObjectIdentifier(EsedoConsts.OID_SIGNED_FILE_NAMES), new DERSet(new DERUTF8String(signFileNames))));
        }
        if (ocspResponse != null) {
            attr.add(new Attribute(new DERObjectIdentifier(EsedoConsts.OID_OCSP_RESPONSE), new DERSet(new DEROctetString(ocspResponse))));
        }
        attr.add(new Attribute(new DERObjectIdentifier(EsedoConsts.OID_DN_NAME), new DERSet(new X509Name(x509Certificate.getSubjectDN().getName()))));

        attr.add(new Attribute(new DERObjectIdentifier(EsedoConsts.OID_CONTENT_TYPE), new DERSet(new DERObjectIdentifier(EsedoConsts.OID_SIGNED_CONTENT_TYPE))));
        String descStr = "ESEDO";
        // The array is one byte longer than the text, so it ends with a zero byte. For the
        // five-character "ESEDO" this gives six bytes.
        byte[] descr = new byte[descStr.length() + 1];
        System.arraycopy(descStr.getBytes(), 0, descr, 0, descStr.length());
        attr.add(new Attribute(new DERObjectIdentifier(EsedoConsts.OID_SIGNING_DESCRIPTION), new DERSet(new DERPrintableString(descr))));

        AttributeTable attributeTable = new AttributeTable(attr);

        //Making chain of x509 certs
        CertStore chainStore = CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Arrays.asList(new X509Certificate[]{x509Certificate})),
                "KALKAN");

        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // The digest OID is derived from the same algorithm name as the hash attribute, so both
        // match. Null means no unsigned attributes at generation time.
        generator.addSigner(privateKey, x509Certificate, getDigestOid(digestAlg), attributeTable, null);
        generator.addCertificatesAndCRLs(chainStore);

        CMSProcessable content = new CMSProcessableByteArray(dataToSign);

        CMSSignedData signedData;
        try {
            // encapsulate decides whether dataToSign is embedded in the CMS (true) or left
            // detached (false).
            signedData = generator.generate(content, encapsulate, "KALKAN");
        }catch (OutOfMemoryError e) {
            Utils.printMemory(true);
            throw e;
        }
        Utils.printMemory(true);

        if (useTsp) {
            // Timestamping comes after generation because the token is computed over the finished
            // signature value.
            signedData = CadesUtils.applyCAdEST(signedData, x509Certificate);
        }

        byte[] signedDataEncoded = signedData.getEncoded();

        // This is the final stop check: even a completed signature is discarded if progress
        // polling stopped while it was being built.
        SignProcessor.checkNeedStopProcess(isStoppable);

        return signedDataEncoded;
    }

    /**
     * Maps the certificate's signature algorithm OID to a digest name for the KALKAN provider. Any
     * OID not listed throws a RuntimeException, which aborts signing.
     */
    public static String getDigestAlg(X509Certificate cert) {
        String sigOid = cert.getSigAlgOID();

        switch (sigOid) {
            case "1.2.398.3.10.1.1.2.3.2":
                return "GOST3411-2015-512";
            case "1.2.398.3.10.1.1.2.3.1":
                return "GOST3411-2015-256";
            case "1.2.398.3.10.1.1.1.2":
                return "GOST3411";
            case "1.2.840.113549.1.1.11":
                return "SHA256";
            default:
                throw new RuntimeException("Unsupported sign alg OID: " + sigOid);
        }
    }

    /**
     * The OID of a digest that getDigestAlg returns, for the signer's digest algorithm.
     */
    private static String getDigestOid(String digestAlg) {
        switch (digestAlg) {
            case "GOST3411-2015-512":
                return "1.2.398.3.10.1.3.3";
            case "GOST3411-2015-256":
                return "1.2.398.3.10.1.3.2";
            case "SHA256":
                return "2.16.840.1.101.3.4.2.1";
            default: // GOST3411
                return CertificateID.HASH_GOST34311;
        }
    }


}
