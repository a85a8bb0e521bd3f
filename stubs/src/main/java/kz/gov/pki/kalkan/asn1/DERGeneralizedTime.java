// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1;

import java.util.Date;

public class DERGeneralizedTime extends org.bouncycastle.asn1.DERGeneralizedTime implements DERObject {

    public DERGeneralizedTime(Date time) {
        super(time);
    }
}
