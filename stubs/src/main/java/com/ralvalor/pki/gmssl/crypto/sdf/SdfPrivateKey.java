// Stand-in for the maker's gmssl crypto library (not served by any registry): handle of an HSM key.
package com.ralvalor.pki.gmssl.crypto.sdf;

/** Handle of a private key kept inside the HSM: key index and its access password. */
public class SdfPrivateKey {

    private final int index;
    private final String password;

    public SdfPrivateKey(int index, String password) {
        this.index = index;
        this.password = password;
    }

    public int getIndex() {
        return index;
    }

    public String getPassword() {
        return password;
    }
}
