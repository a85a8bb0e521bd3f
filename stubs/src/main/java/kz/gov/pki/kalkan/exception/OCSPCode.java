// Stand-in for the KALKAN provider library (no registry serves it): the work is done by BouncyCastle.
package kz.gov.pki.kalkan.exception;

public enum OCSPCode {
    AUTH_INFO_ACCESS_NOT_FOUND,
    TARGET_CERT_ISSUER_NOT_FOUND,
    OCSP_URL_NOT_DEFINED,
    OCSP_RESP_NOT_SUCCESSFUL,
    OCSP_CERT_ISSUER_NOT_FOUND,
    OCSP_CERT_NOT_VALIDATED,
    NOCHECK_EXT_NOT_FOUND,
    OCSP_RESP_NOT_VERIFIED,
    OCSP_RESP_EXPIRED,
    NONCE_NOT_MATCHED,
    CERT_ID_NOT_MATCHED,
    CERT_REVOKED,
    CERT_STATUS_UNKNOWN
}
