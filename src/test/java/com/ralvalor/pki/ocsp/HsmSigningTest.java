/*
 * Runs the service with SM2 keys and no sign.key file, so OCSP answers and sync responses must be
 * signed through the stub device. The OCSP certificate is issued for the public key of device key
 * 1, which lets TestPki verify what the device signs. A second test swaps element 1 of the key
 * array stored for ocsp with a wrong value and expects the internal-error status.
 */
package com.ralvalor.pki.ocsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralvalor.pki.ocsp.core.Constants;

import java.io.FileReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 无 sign.key 时经密码机（stubs 中的替身设备，索引1的SM2密钥）签名
 */
class HsmSigningTest extends OcspTestBase {

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        // Passing a public key makes TestPki skip sign.key and bind the signing certificate to
        // that key.
        register(registry, new TestPki(true, devicePublicKey()));
    }

    /** 替身设备索引1的公钥（口令 12345678） */
    static PublicKey devicePublicKey() throws Exception {
        // The stub keeps key 1 as an encrypted PKCS#8 PEM file; it is decrypted here only to
        // derive the matching public key.
        try (PEMParser parser = new PEMParser(new FileReader("stubs/yunhsm/1.pem"))) {
            PrivateKeyInfo info = ((PKCS8EncryptedPrivateKeyInfo) parser.readObject())
                    .decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider("BC").build("12345678".toCharArray()));
            BCECPrivateKey key = (BCECPrivateKey) new JcaPEMKeyConverter().setProvider("BC").getPrivateKey(info);
            // The public point is the curve generator multiplied by the private scalar d, on the
            // same SM2 parameters.
            return KeyFactory.getInstance("EC", "BC").generatePublic(
                    new ECPublicKeySpec(key.getParameters().getG().multiply(key.getD()), key.getParameters()));
        }
    }

    @Test
    void deviceSignsQueriesAndSyncAnswers() throws Exception {
        BigInteger serial = randomSerial();
        assertNull(TestPki.status(pki.verifiedResponse(query(pki.ocspRequest(serial), "ocsp", "YUNHSM")), serial));
        byte[] request = pki.issueRequest(4, pki.caKey.getPrivate(), pki.certStatus(serial, REVOKED, 1, seconds(0), seconds(86400000L)));
        // The sync answer must also verify against the device-backed signing certificate.
        assertEquals(0, pki.verifiedIssueStatus(sync(request, "YUNHSM")));
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        // Element 2 of the ocsp entry is the array the service uses for signing, so changing
        // element 1 in place affects the next request.
        String[] keyIndexAndPassword = (String[]) Constants.CA_TO_OCSP_MAP.get("ocsp").get(2);
        keyIndexAndPassword[1] = "wrong";
        try {
            // 2 is the internal-error status.
            assertEquals(2, new OCSPResp(query(pki.ocspRequest(BigInteger.TEN), "ocsp", "YUNHSM")).getStatus());
        } finally {
            // Restored in finally so the other test in this class signs normally whatever the run
            // order.
            keyIndexAndPassword[1] = "12345678";
        }
    }
}
