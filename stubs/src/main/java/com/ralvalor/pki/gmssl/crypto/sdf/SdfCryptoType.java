// Stand-in for the maker's gmssl crypto library (not served by any registry): kinds of HSM device.
package com.ralvalor.pki.gmssl.crypto.sdf;

/** Supported HSM devices (SDF interface). */
public enum SdfCryptoType {
    YUNHSM
}
