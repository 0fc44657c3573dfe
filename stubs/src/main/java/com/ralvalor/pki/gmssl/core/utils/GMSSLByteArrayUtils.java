// Stand-in for the maker's gmssl crypto library (not served by any registry): byte array helpers.
package com.ralvalor.pki.gmssl.core.utils;

import org.bouncycastle.util.encoders.Base64;

/** Byte array helpers. */
public final class GMSSLByteArrayUtils {

    private GMSSLByteArrayUtils() {
    }

    /** Decodes standard base64 (throws org.bouncycastle.util.encoders.DecoderException on bad input). */
    public static byte[] base64Decode(String data) {
        return Base64.decode(data);
    }
}
