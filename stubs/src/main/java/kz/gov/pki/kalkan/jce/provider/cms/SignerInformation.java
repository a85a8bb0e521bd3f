// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.jce.provider.cms;

import kz.gov.pki.kalkan.asn1.cms.AttributeTable;

public class SignerInformation {

    final org.bouncycastle.cms.SignerInformation signer;

    SignerInformation(org.bouncycastle.cms.SignerInformation signer) {
        this.signer = signer;
    }

    public byte[] getSignature() {
        return signer.getSignature();
    }

    public static SignerInformation replaceUnsignedAttributes(SignerInformation signerInformation, AttributeTable unsignedAttributes) {
        return new SignerInformation(org.bouncycastle.cms.SignerInformation.replaceUnsignedAttributes(signerInformation.signer, unsignedAttributes));
    }
}
