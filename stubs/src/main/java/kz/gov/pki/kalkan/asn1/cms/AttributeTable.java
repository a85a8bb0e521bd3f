// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1.cms;

import java.util.Hashtable;

import kz.gov.pki.kalkan.asn1.ASN1EncodableVector;

public class AttributeTable extends org.bouncycastle.asn1.cms.AttributeTable {

    public AttributeTable(ASN1EncodableVector attributes) {
        super(attributes);
    }

    public AttributeTable(Hashtable<?, ?> attributes) {
        super(attributes);
    }
}
