// Stand-in for the maker's gmssl crypto library (not served by any registry): ECDSA verifying.
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

/** ECDSA verifying of base64 data and signature. */
public final class GMSSLECSignUtils {

    private GMSSLECSignUtils() {
    }

    /** HSM variant: computes in software what the device would. */
    public static boolean verifyByYunHsm(PublicKey key, String base64Data, String base64Sign, String sigAlgName)
            throws GeneralSecurityException {
        return GMSSLBCSignUtils.verifySignature(sigAlgName, key,
                GMSSLByteArrayUtils.base64Decode(base64Data), GMSSLByteArrayUtils.base64Decode(base64Sign));
    }
}
