/*
 * Loads key pairs from PEM files and orders and verifies certificate chains, reporting failure by
 * returning null or false rather than throwing. sortCertChain produces the root-first order that
 * verifyCertChainSign expects, and P7bUtils uses it to find a chain's end certificate. Both key
 * conversion and verification name the BC provider.
 */
package com.ralvalor.pki.ocsp.core.ocsp.util;

import java.io.FileReader;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 证书与密钥工具
 */
public class CertUtils {

    private static Logger logger = LoggerFactory.getLogger(CertUtils.class);

    /**
     * 读取PEM私钥文件（openssl的EC、RSA私钥文件带有公钥），文件不存在或无法解析时返回null
     */
    public static KeyPair getRootKeyPair(String path) {
        try (PEMParser parser = new PEMParser(new FileReader(path))) {
            Object object = parser.readObject();
            PEMKeyPair pemKeyPair;
            if (object instanceof PEMKeyPair) {
                pemKeyPair = (PEMKeyPair) object;
            } else {
                // Anything other than a PEMKeyPair is cast to an unencrypted PKCS#8
                // PrivateKeyInfo, and the public half is rebuilt from it; for RSA, it comes from
                // the modulus and public exponent inside the key.
                PrivateKeyInfo info = (PrivateKeyInfo) object;
                SubjectPublicKeyInfo publicKeyInfo;
                if (PKCSObjectIdentifiers.rsaEncryption.equals(info.getPrivateKeyAlgorithm().getAlgorithm())) {
                    RSAPrivateKey key = RSAPrivateKey.getInstance(info.parsePrivateKey());
                    publicKeyInfo = new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                            new RSAPublicKey(key.getModulus(), key.getPublicExponent()));
                } else {
                    ECPrivateKey key = ECPrivateKey.getInstance(info.parsePrivateKey());
                    // Other algorithms are read as EC: the public point comes from the
                    // ECPrivateKey's optional field, and reusing the original algorithm identifier
                    // keeps the curve, so a key that lacks that field ends in the catch.
                    publicKeyInfo = new SubjectPublicKeyInfo(info.getPrivateKeyAlgorithm(), key.getPublicKey().getBytes());
                }
                pemKeyPair = new PEMKeyPair(publicKeyInfo, info);
            }
            return new JcaPEMKeyConverter().setProvider("BC").getKeyPair(pemKeyPair);
        } catch (Exception e) {
            // Missing files, unexpected object types and parse errors all return null here, so
            // callers must check the result.
            logger.info("未读取到私钥文件：" + path);
            return null;
        }
    }

    /**
     * 证书链排序：从根证书到终端证书
     */
    public static X509Certificate[] sortCertChain(List<X509Certificate> certList) {
        List<X509Certificate> rest = new ArrayList<>(certList);
        List<X509Certificate> sorted = new ArrayList<>();
        // Fallback root used when no certificate qualifies; an empty list throws here.
        X509Certificate root = rest.get(0);
        for (X509Certificate cert : rest) {
            boolean issuerInList = false;
            for (X509Certificate other : rest) {
                issuerInList |= other != cert && other.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
            }
            // The root is the first certificate that is self-signed or whose issuer is no other
            // certificate's subject; in [leaf, sub, root], only the self-signed root qualifies.
            if (!issuerInList || cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                root = cert;
                break;
            }
        }
        sorted.add(root);
        rest.remove(root);
        while (!rest.isEmpty()) {
            X509Certificate last = sorted.get(sorted.size() - 1);
            X509Certificate next = null;
            for (X509Certificate cert : rest) {
                if (cert.getIssuerX500Principal().equals(last.getSubjectX500Principal())) {
                    next = cert;
                    break;
                }
            }
            // The walk ends when nothing remaining was issued by the last certificate, so branches
            // and unrelated certificates are dropped; [leaf, sub, root] becomes [root, sub, leaf].
            if (next == null) {
                break;
            }
            sorted.add(next);
            rest.remove(next);
        }
        return sorted.toArray(new X509Certificate[0]);
    }

    /**
     * 验证证书链：每张证书用前一张证书的公钥验签，第一张用自身公钥
     */
    public static boolean verifyCertChainSign(X509Certificate[] certs) {
        try {
            for (int i = 0; i < certs.length; i++) {
                // The first certificate is checked against its own key, so it must be self-signed;
                // each later one is checked against its predecessor, and an empty array returns
                // true.
                certs[i].verify(certs[i == 0 ? 0 : i - 1].getPublicKey(), "BC");
            }
            return true;
        } catch (Exception e) {
            logger.error("证书链验签失败", e);
            return false;
        }
    }
}
