/*
 * Derives a stable issuer identifier by joining the OID and the two hex hashes with colons and
 * hashing the resulting UTF-8 text.
 */
package com.ralvalor.pki.ocsp.core.ocsp.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.util.encoders.Hex;

/**
 * 签发者标识：摘要算法、签发者名称摘要、签发者公钥摘要三者的SHA-1摘要（40位十六进制）
 */
public class CalcIssuerIdHashUtil {

    public static String calcIssuerIdHash(ASN1ObjectIdentifier hashAlg, String issuerNameHashHex, String issuerKeyHashHex) {
        try {
            // For example, OID 1.3.14.3.2.26 with hashes ab and cd hashes the text
            // "1.3.14.3.2.26:ab:cd". Inputs that differ only in hex case give different ids, and a
            // null hash is joined as "null".
            String source = hashAlg.getId() + ":" + issuerNameHashHex + ":" + issuerKeyHashHex;
            return Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(source.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("计算签发者标识异常", e);
        }
    }
}
