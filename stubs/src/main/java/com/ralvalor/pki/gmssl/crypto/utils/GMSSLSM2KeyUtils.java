// Stand-in for the maker's gmssl crypto library (not served by any registry): SM2 key helpers.
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;

/** SM2 key helpers. */
public final class GMSSLSM2KeyUtils {

    private GMSSLSM2KeyUtils() {
    }

    /** Handle of the HSM key at the given index; the key is opened when it is used. */
    public static SdfPrivateKey genSdfPrivateKey(int index, String password) {
        return new SdfPrivateKey(index, password);
    }
}
