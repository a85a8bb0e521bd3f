// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1.cms;

import kz.gov.pki.kalkan.asn1.DERObject;
import kz.gov.pki.kalkan.asn1.DERObjectIdentifier;
import kz.gov.pki.kalkan.asn1.DERSet;

public class Attribute extends org.bouncycastle.asn1.cms.Attribute implements DERObject {

    public Attribute(DERObjectIdentifier attrType, DERSet attrValues) {
        super(attrType, attrValues);
    }

    @Override
    public DERObjectIdentifier getAttrType() {
        return (DERObjectIdentifier) super.getAttrType();
    }
}
