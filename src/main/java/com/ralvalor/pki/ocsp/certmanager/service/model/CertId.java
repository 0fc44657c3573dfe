/*
 * Plain holder for a certificate identity as strings: hash algorithm, issuer name hash, issuer key
 * hash, a combined issuer id hash and the serial number. No field is checked or derived from
 * another, and all start as null.
 */
package com.ralvalor.pki.ocsp.certmanager.service.model;

/**
 * 证书标识
 */
public class CertId {

    private String hashAlogorithm;

    private String issuerNameHash;

    private String issuerPubkeyHash;

    private String issuerIdHash;

    /**
     * The serial number is kept as text, and no particular encoding is enforced here.
     */
    private String certSn;

    public String getHashAlogorithm() {
        return hashAlogorithm;
    }

    public void setHashAlogorithm(String hashAlogorithm) {
        this.hashAlogorithm = hashAlogorithm;
    }

    public String getIssuerNameHash() {
        return issuerNameHash;
    }

    public void setIssuerNameHash(String issuerNameHash) {
        this.issuerNameHash = issuerNameHash;
    }

    public String getIssuerPubkeyHash() {
        return issuerPubkeyHash;
    }

    public void setIssuerPubkeyHash(String issuerPubkeyHash) {
        this.issuerPubkeyHash = issuerPubkeyHash;
    }

    public String getIssuerIdHash() {
        return issuerIdHash;
    }

    public void setIssuerIdHash(String issuerIdHash) {
        this.issuerIdHash = issuerIdHash;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }
}
