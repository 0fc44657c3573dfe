// Stand-in for the maker's gmssl crypto library (not served by any registry): signature verifying
// over the BouncyCastle provider; the other verify helpers hand on to this one.
package com.ralvalor.pki.gmssl.core.utils;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/** Signature verifying through the "BC" provider. */
public final class GMSSLBCSignUtils {

    private GMSSLBCSignUtils() {
    }

    /**
     * @return true when the signature verifies; false when it does not, is malformed,
     *         or the key does not fit the algorithm
     * @throws GeneralSecurityException when the algorithm or the "BC" provider is unknown
     */
    public static boolean verifySignature(String sigAlgName, PublicKey key, byte[] data, byte[] sign)
            throws GeneralSecurityException {
        Signature signature = Signature.getInstance(sigAlgName, "BC");
        try {
            signature.initVerify(key);
            signature.update(data);
            return signature.verify(sign);
        } catch (InvalidKeyException | SignatureException e) {
            return false;
        }
    }
}
