/*
 * Reads certificate chains from PKCS#7 files and writes them back as PEM PKCS#7, using
 * CertUtils.sortCertChain to pick the end certificate of a chain.
 */
package com.ralvalor.pki.ocsp.core.ocsp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.util.io.pem.PemObject;

/**
 * PKCS#7 证书链工具
 */
public class P7bUtils {

    /**
     * 解析PKCS#7证书链（PEM或DER）
     */
    public static List<X509Certificate> resolvePemCertChain(InputStream in) throws Exception {
        // The caller's stream is closed here even on failure, so callers hand it over rather than
        // reuse it.
        try (InputStream input = in) {
            List<X509Certificate> list = new ArrayList<>();
            for (Object cert : CertificateFactory.getInstance("X.509", "BC").generateCertificates(input)) {
                list.add((X509Certificate) cert);
            }
            return list;
        }
    }

    /**
     * 获取证书链文件中的终端证书
     */
    public static X509Certificate getUserCertFromCertChain(File file) throws Exception {
        X509Certificate[] certs = CertUtils.sortCertChain(resolvePemCertChain(new FileInputStream(file)));
        // Takes the last certificate of the root-first order; an empty certificate list makes the
        // sort throw.
        return certs[certs.length - 1];
    }

    /**
     * 证书列表以PEM格式的PKCS#7证书链写入文件
     */
    public static void writeCertsToFile(List<X509Certificate> certs, String path) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addCertificates(new JcaCertStore(certs));
        // The signed data has no signers and no content and serves only as a certificate
        // container; FileWriter replaces any existing file at path.
        byte[] encoded = generator.generate(new CMSAbsentContent()).getEncoded();
        try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(path))) {
            writer.writeObject(new PemObject("PKCS7", encoded));
        }
    }
}
