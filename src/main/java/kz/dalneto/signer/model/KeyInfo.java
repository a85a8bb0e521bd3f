/*
 * Immutable holder of a key's alias, dn, notAfter and alg as plain strings. The constructor sets
 * them once and they are read only through getters, with no parsing or validation.
 */
package kz.dalneto.signer.model;

public class KeyInfo {
    private String alias;
    private String dn;
    private String notAfter;
    private String alg;

    public KeyInfo(String alias, String dn, String notAfter, String alg) {
        this.alias = alias;
        this.dn = dn;
        this.notAfter = notAfter;
        this.alg = alg;
    }

    public String getAlias() {
        return alias;
    }

    public String getDn() {
        return dn;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public String getAlg() {
        return alg;
    }
}
