// Stand-in for the maker's gmssl crypto library (not served by any registry): SM3withSM2 verifying.
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

/** SM3withSM2 verifying of base64 data and signature. */
public final class GMSSLSM2SignUtils {

    private static final String SM3_WITH_SM2 = "SM3withSM2";

    private GMSSLSM2SignUtils() {
    }

    public static boolean verifyByBC(PublicKey key, String base64Data, String base64Sign)
            throws GeneralSecurityException {
        return GMSSLBCSignUtils.verifySignature(SM3_WITH_SM2, key,
                GMSSLByteArrayUtils.base64Decode(base64Data), GMSSLByteArrayUtils.base64Decode(base64Sign));
    }

    /** HSM variant: computes in software what the device would. */
    public static boolean verifyBySdf(SdfCryptoType cryptoType, PublicKey key, String base64Data,
            String base64Sign) throws GeneralSecurityException {
        return verifyByBC(key, base64Data, base64Sign);
    }
}
