/*
 * Adds a signature timestamp to one signer of an existing CMS signature, which turns a basic CAdES
 * signature into a CAdES-T one. applyCAdEST finds the signer that matches the given certificate
 * and passes it to addTimestampToken. That method asks the TSP service for a token over the
 * signer's signature value and attaches the token as an unsigned attribute. The updated signer
 * then takes the old one's place in a rebuilt CMS structure.
 */
package kz.dalneto.signer.sign;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Hashtable;

import kz.gov.pki.kalkan.asn1.ASN1InputStream;
import kz.gov.pki.kalkan.asn1.DERObjectIdentifier;
import kz.gov.pki.kalkan.asn1.DERSet;
import kz.gov.pki.kalkan.asn1.cms.Attribute;
import kz.gov.pki.kalkan.asn1.cms.AttributeTable;
import kz.gov.pki.kalkan.asn1.pkcs.PKCSObjectIdentifiers;
import kz.gov.pki.kalkan.jce.provider.cms.CMSSignedData;
import kz.gov.pki.kalkan.jce.provider.cms.SignerId;
import kz.gov.pki.kalkan.jce.provider.cms.SignerInformation;
import kz.gov.pki.kalkan.jce.provider.cms.SignerInformationStore;
import kz.gov.pki.kalkan.ocsp.CertificateID;
import kz.gov.pki.kalkan.tsp.TimeStampResponse;
import kz.dalneto.signer.tsp.TspService;

public class CadesUtils {

    /**
     * Precondition: the certificate's serial number and issuer must match a signer in signedData.
     * If none matches, the lookup yields no signer and the timestamp step fails on it.
     */
    public static CMSSignedData applyCAdEST(CMSSignedData signedData, X509Certificate x509Certificate) throws Exception {
        SignerId selector = new SignerId();
        selector.setSerialNumber(x509Certificate.getSerialNumber());
        selector.setIssuer(x509Certificate.getIssuerX500Principal());
        SignerInformation signerInfo = signedData.getSignerInfos().get(selector);
        Collection<SignerInformation> signerInfos = signedData.getSignerInfos().getSigners();
        // The old entry is removed before the timestamped copy is added, so the rebuilt store
        // holds this signer once, not twice.
        signerInfos.remove(signerInfo);
        signerInfos.add(addTimestampToken(signerInfo));
        SignerInformationStore signerInformationStore = new SignerInformationStore(signerInfos);
        return CMSSignedData.replaceSigners(signedData, signerInformationStore);
    }

    private static SignerInformation addTimestampToken(SignerInformation signerInfo) throws Exception {
        byte[] signature = signerInfo.getSignature();
        // The timestamp is requested over the raw signature bytes, not the signed content, with
        // the hash algorithm given by CertificateID.HASH_SHA1.
        TimeStampResponse response = TspService.getTSTInfo(signature, CertificateID.HASH_SHA1);
        Hashtable<DERObjectIdentifier, Attribute> unsignedAttrs = new Hashtable<DERObjectIdentifier, Attribute>();
        ASN1InputStream asn1InputStream = new ASN1InputStream(response.getTimeStampToken().getEncoded());
        // The token's DER encoding is re-read as an ASN.1 object so that it can be wrapped in the
        // set that an Attribute value needs.
        Attribute tstAttr = new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
                new DERSet(asn1InputStream.readObject()));
        unsignedAttrs.put(tstAttr.getAttrType(), tstAttr);
        asn1InputStream.close();
        // The new table holds only the timestamp attribute, so it becomes the signer's entire
        // unsigned attribute set.
        AttributeTable uAttrTable = new AttributeTable(unsignedAttrs);
        return SignerInformation.replaceUnsignedAttributes(signerInfo, uAttrTable);
    }
}
