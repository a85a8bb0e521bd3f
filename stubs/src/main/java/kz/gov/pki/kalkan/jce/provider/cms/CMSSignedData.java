// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.jce.provider.cms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CMSSignedData {

    private final org.bouncycastle.cms.CMSSignedData data;
    private final SignerInformationStore signerInfos;

    /**
     * Package-private here, whereas the library class also has public constructors that parse
     * encoded signed data.
     */
    CMSSignedData(org.bouncycastle.cms.CMSSignedData data) {
        this.data = data;
        List<SignerInformation> signers = new ArrayList<>();
        for (org.bouncycastle.cms.SignerInformation signer : data.getSignerInfos().getSigners()) {
            signers.add(new SignerInformation(signer));
        }
        signerInfos = new SignerInformationStore(signers);
    }

    public SignerInformationStore getSignerInfos() {
        return signerInfos;
    }

    public static CMSSignedData replaceSigners(CMSSignedData signedData, SignerInformationStore signerInformationStore) {
        return new CMSSignedData(org.bouncycastle.cms.CMSSignedData.replaceSigners(signedData.data, signerInformationStore.toStore()));
    }

    public byte[] getEncoded() throws IOException {
        return data.getEncoded();
    }
}
