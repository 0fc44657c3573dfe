/*
 * Plays both the CA and the relying party for the integration tests. The constructor creates a
 * self-signed CA and an OCSP signing certificate and writes ca.p7b, sign.p7b and, for a software
 * key, sign.key into a new temporary directory. The other methods build OCSP requests and
 * CA-signed PKIX sync requests and verify the service's answers against the signing certificate.
 * One instance fixes one algorithm, P-256 or SM2, and every signing and verifying method uses its
 * sigAlg, so certificates, requests and checks agree.
 */
package com.ralvalor.pki.ocsp;

import com.ralvalor.pki.ocsp.core.ocsp.util.P7bUtils;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * 测试用PKI：CA与OCSP签名证书、配置目录、OCSP请求，以及扮演CA构造PKIX同步请求
 */
public class TestPki {

    static {
        // Registers BouncyCastle when the class loads; every "BC" lookup here depends on it.
        Security.addProvider(new BouncyCastleProvider());
    }

    public final KeyPair caKey;
    public final X509Certificate caCert;
    /**
     * Null when the OCSP key lives in a device; then no sign.key is written.
     */
    public final KeyPair signKey;
    public final X509Certificate signCert;
    /**
     * Signature algorithm used for certificates, sync requests and verification alike.
     */
    public final String sigAlg;
    /**
     * Temporary directory the service reads as config.path.
     */
    public final File confDir;

    /** EC P-256（SHA256withECDSA）或SM2（SM3withSM2）的CA与OCSP签名证书，写入临时配置目录 */
    public TestPki(boolean sm2, PublicKey signPublicKey) throws Exception {
        sigAlg = sm2 ? "SM3withSM2" : "SHA256withECDSA";
        caKey = keyPair(sm2);
        caCert = cert("CN=Test CA", "CN=Test CA", caKey.getPublic(), caKey.getPrivate(), BigInteger.ONE, true);
        signKey = signPublicKey == null ? keyPair(sm2) : null;
        // Serial 10, issued by the CA and not itself a CA; it certifies either the generated key
        // or the given device key.
        signCert = cert("CN=Test OCSP", "CN=Test CA", signPublicKey == null ? signKey.getPublic() : signPublicKey,
                caKey.getPrivate(), BigInteger.TEN, false);
        confDir = Files.createTempDirectory("ocsp-conf").toFile();
        P7bUtils.writeCertsToFile(Arrays.asList(caCert), confDir + "/ca.p7b");
        // Signer certificate first, then the CA.
        P7bUtils.writeCertsToFile(Arrays.asList(signCert, caCert), confDir + "/sign.p7b");
        // Written only for a software key; without sign.key the service signs through the device.
        if (signKey != null) {
            try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(confDir + "/sign.key"))) {
                writer.writeObject(signKey);
            }
        }
    }

    public static KeyPair keyPair(boolean sm2) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
        // sm2p256v1 for SM2, otherwise NIST P-256.
        generator.initialize(new ECGenParameterSpec(sm2 ? "sm2p256v1" : "P-256"));
        return generator.generateKeyPair();
    }

    public X509Certificate cert(String subject, String issuer, PublicKey publicKey, PrivateKey signer, BigInteger serial, boolean ca)
            throws Exception {
        ContentSigner contentSigner = new JcaContentSignerBuilder(sigAlg).setProvider("BC").build(signer);
        // Valid from one minute ago to one day ahead, so it is usable at once; basicConstraints is
        // critical and carries the CA flag only when ca is true.
        X509CertificateHolder holder = new JcaX509v3CertificateBuilder(new X500Name(issuer), serial,
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L),
                new X500Name(subject), publicKey)
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(ca)).build(contentSigner);
        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
    }

    public CertificateID certId(X509Certificate issuerCert, BigInteger serial) throws Exception {
        // SHA-1 CertID over the issuer's name and key; the SHA-384 case is built separately in
        // OcspStatusQueryTest.
        return new CertificateID(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build().get(CertificateID.HASH_SHA1),
                new X509CertificateHolder(issuerCert.getEncoded()), serial);
    }

    /** OCSP请求，签发者为本CA */
    public byte[] ocspRequest(BigInteger... serials) throws Exception {
        OCSPReqBuilder builder = new OCSPReqBuilder();
        // One entry per serial, in argument order, all under this CA.
        for (BigInteger serial : serials) {
            builder.addRequest(certId(caCert, serial));
        }
        return builder.build().getEncoded();
    }

    /** 验证OCSP响应的签名，返回基本响应 */
    public BasicOCSPResp verifiedResponse(byte[] encoded) throws Exception {
        OCSPResp resp = new OCSPResp(encoded);
        // Any status but 0 throws, so tests expecting 1 or 2 read OCSPResp directly.
        if (resp.getStatus() != 0) {
            throw new AssertionError("OCSP响应状态 " + resp.getStatus());
        }
        BasicOCSPResp basic = (BasicOCSPResp) resp.getResponseObject();
        // Checked against signCert, so a response signed by any other key fails.
        if (!basic.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(signCert))) {
            throw new AssertionError("OCSP响应验签失败");
        }
        return basic;
    }

    /** 单个证书的状态：null 为正常 */
    public static Object status(BasicOCSPResp basic, BigInteger serial) {
        // Returns the first entry with that serial, even when an entry under another issuer shares
        // it.
        for (SingleResp single : basic.getResponses()) {
            if (single.getCertID().getSerialNumber().equals(serial)) {
                // Null for good, otherwise a RevokedStatus or UnknownStatus.
                return single.getCertStatus();
            }
        }
        throw new AssertionError("响应中没有序列号 " + serial);
    }

    /** CertStatus ::= SEQUENCE { certId, status, statusReasonCode, statusTime, beforeTime, endTime } */
    public ASN1Encodable certStatus(BigInteger serial, int status, int reason, Date statusTime, Date endTime) throws Exception {
        // statusTime fills both the statusTime and beforeTime fields, and the CertID always names
        // this CA as issuer.
        return new DERSequence(new ASN1Encodable[] {certId(caCert, serial).toASN1Primitive(), new ASN1Integer(status),
                new ASN1Integer(reason), new ASN1GeneralizedTime(statusTime), new ASN1GeneralizedTime(statusTime),
                new ASN1GeneralizedTime(endTime)});
    }

    /** 以CA身份签名的PKIX同步请求 */
    public byte[] issueRequest(int issueType, PrivateKey signer, ASN1Encodable... items) throws Exception {
        // To-be-signed part: SEQUENCE { issueType, SEQUENCE of items }, e.g. type 4 with
        // CertStatus items or type 0 with a certificate.
        DERSequence tbs = new DERSequence(new ASN1Encodable[] {new ASN1Integer(issueType), new DERSequence(items)});
        Signature signature = Signature.getInstance(sigAlg, "BC");
        signature.initSign(signer);
        signature.update(tbs.getEncoded());
        // Outer SEQUENCE { tbs, algorithm identifier, BIT STRING signature }; the signer need not
        // be the CA key, which lets tests send badly signed requests.
        return new DERSequence(new ASN1Encodable[] {tbs, new DefaultSignatureAlgorithmIdentifierFinder().find(sigAlg),
                new DERBitString(signature.sign())}).getEncoded();
    }

    /** 验证PKIX同步响应的签名，返回其状态（0 Normal，1 Error） */
    public int verifiedIssueStatus(byte[] encoded) throws Exception {
        ASN1Sequence resp = ASN1Sequence.getInstance(encoded);
        Signature signature = Signature.getInstance(sigAlg, "BC");
        // Verified with the OCSP signing certificate's key, not the CA's.
        signature.initVerify(signCert.getPublicKey());
        // Element 0 is the signed part and element 2 the signature.
        signature.update(resp.getObjectAt(0).toASN1Primitive().getEncoded());
        if (!signature.verify(DERBitString.getInstance(resp.getObjectAt(2)).getOctets())) {
            throw new AssertionError("PKIX同步响应验签失败");
        }
        // The first field of the signed part is the ENUMERATED status; intValueExact throws if it
        // does not fit an int.
        return ASN1Enumerated.getInstance(ASN1Sequence.getInstance(resp.getObjectAt(0)).getObjectAt(0)).intValueExact();
    }
}
