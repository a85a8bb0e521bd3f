// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.jce.provider.cms;

import org.bouncycastle.cms.CMSTypedData;

public interface CMSProcessable extends CMSTypedData {
}
