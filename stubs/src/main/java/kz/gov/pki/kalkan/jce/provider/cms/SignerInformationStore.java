// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.jce.provider.cms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;

public class SignerInformationStore {

    private final List<SignerInformation> signers;

    public SignerInformationStore(Collection<SignerInformation> signers) {
        this.signers = new ArrayList<>(signers);
    }

    public SignerInformation get(SignerId selector) {
        // Compares only the selector's issuer and serial number, so both must be set;
        // BouncyCastle's SignerId can match a subject key identifier instead.
        org.bouncycastle.cms.SignerId id = new org.bouncycastle.cms.SignerId(
                X500Name.getInstance(selector.getIssuer().getEncoded()), selector.getSerialNumber());
        for (SignerInformation signer : signers) {
            if (id.equals(signer.signer.getSID())) {
                return signer;
            }
        }
        return null;
    }

    public Collection<SignerInformation> getSigners() {
        return new ArrayList<>(signers);
    }

    org.bouncycastle.cms.SignerInformationStore toStore() {
        List<org.bouncycastle.cms.SignerInformation> list = new ArrayList<>();
        for (SignerInformation signer : signers) {
            list.add(signer.signer);
        }
        return new org.bouncycastle.cms.SignerInformationStore(list);
    }
}
