// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.asn1.x509;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import kz.gov.pki.kalkan.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

public class X509Extensions {

    public static final DERObjectIdentifier AuthorityInfoAccess = new DERObjectIdentifier("1.3.6.1.5.5.7.1.1");

    private final Hashtable<?, ?> extensions;

    public X509Extensions(Hashtable<?, ?> extensions) {
        this.extensions = extensions;
    }

    public Extensions toExtensions() {
        List<Extension> list = new ArrayList<>();
        for (Map.Entry<?, ?> entry : extensions.entrySet()) {
            X509Extension extension = (X509Extension) entry.getValue();
            list.add(new Extension((ASN1ObjectIdentifier) entry.getKey(), extension.critical, extension.value.getOctets()));
        }
        return new Extensions(list.toArray(new Extension[0]));
    }
}
