// Stand-in for the maker's gmssl crypto library (not served by any registry): signature algorithms.
package com.ralvalor.pki.gmssl.x509.utils.bean;

/** Signature algorithms; getSigAlgName() equals, ignoring case, X509Certificate.getSigAlgName(). */
public enum GMSSLSignatureAlgorithm {
    SM3_WITH_SM2("SM3WITHSM2"),
    SHA1_WITH_RSA("SHA1WITHRSA"),
    SHA256_WITH_RSA("SHA256WITHRSA"),
    SHA256_WITH_ECDSA("SHA256WITHECDSA");

    private final String sigAlgName;

    GMSSLSignatureAlgorithm(String sigAlgName) {
        this.sigAlgName = sigAlgName;
    }

    public String getSigAlgName() {
        return sigAlgName;
    }
}
