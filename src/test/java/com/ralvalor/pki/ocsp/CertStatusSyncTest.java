/*
 * End-to-end checks of the certificate status sync endpoint, driven through MockMvc with requests
 * the test PKI signs as the CA. A synced revocation must appear in later OCSP queries, and a
 * normal status for the same serial must remove it. A new root certificate sent by sync must be
 * written to tempCa.p7b, a request signed by an unknown key must get an Error status that is still
 * signed, and /test must accept only a CA signature over the bytes of OCSP.
 */
package com.ralvalor.pki.ocsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ralvalor.pki.ocsp.core.ocsp.util.P7bUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

class CertStatusSyncTest extends OcspTestBase {

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        // A P-256 PKI whose OCSP key is written as sign.key.
        register(registry, new TestPki(false, null));
    }

    @Test
    void revokedIsStoredAndNormalDeletesIt() throws Exception {
        BigInteger serial = randomSerial();
        // Revoked a second ago with an end time a day ahead, so the entry is current rather than
        // expired.
        assertEquals(0, syncStatus(serial, REVOKED, seconds(-1000L), seconds(86400000L)));
        assertTrue(TestPki.status(pki.verifiedResponse(query(pki.ocspRequest(serial), "ocsp", "BC")), serial) instanceof RevokedStatus);

        // Status 0 for the same serial; the next query must report it good, which TestPki.status
        // shows as null.
        assertEquals(0, syncStatus(serial, 0, seconds(0), seconds(86400000L)));
        assertNull(TestPki.status(pki.verifiedResponse(query(pki.ocspRequest(serial), "ocsp", "BC")), serial));
    }

    @Test
    void rootUpdateWritesTempCa() throws Exception {
        KeyPair newRootKey = TestPki.keyPair(false);
        X509Certificate newRoot = pki.cert("CN=New Root", "CN=New Root", newRootKey.getPublic(), newRootKey.getPrivate(), BigInteger.TWO, true);
        // Issue type 0 carries a certificate instead of a CertStatus sequence, signed by the
        // existing CA key.
        byte[] request = pki.issueRequest(0, pki.caKey.getPrivate(), Certificate.getInstance(newRoot.getEncoded()));

        assertEquals(0, pki.verifiedIssueStatus(sync(request, "BC")));
        File tempCa = new File(pki.confDir, "tempCa.p7b");
        assertTrue(P7bUtils.resolvePemCertChain(new FileInputStream(tempCa)).contains(newRoot));
    }

    @Test
    void badlySignedRequestGetsSignedError() throws Exception {
        // Signed with a freshly generated key the service has never seen, so the CA signature
        // check must fail.
        byte[] request = pki.issueRequest(4, TestPki.keyPair(false).getPrivate(),
                pki.certStatus(randomSerial(), REVOKED, 1, seconds(0), seconds(86400000L)));
        // 1 is Error; verifiedIssueStatus still checks the signature, so error answers must be
        // signed by the OCSP key as well.
        assertEquals(1, pki.verifiedIssueStatus(sync(request, "BC")));
    }

    @Test
    void connectivityTestVerifiesTheCaSignature() throws Exception {
        Signature signature = Signature.getInstance(pki.sigAlg, "BC");
        signature.initSign(pki.caKey.getPrivate());
        signature.update("OCSP".getBytes());
        String sign = Base64.getEncoder().encodeToString(signature.sign());

        // An empty 200 body means the signature verified.
        mockMvc.perform(get("/test").param("sign", sign).param("sdfCryptoType", "BC").param("keyStr", "ocsp"))
                .andExpect(status().isOk()).andExpect(content().string(""));
        // Seventy zero bytes cannot verify, giving HTTP 400 with code 10005.
        mockMvc.perform(get("/test").param("sign", Base64.getEncoder().encodeToString(new byte[70]))
                .param("sdfCryptoType", "BC").param("keyStr", "ocsp"))
                .andExpect(status().isBadRequest()).andExpect(jsonPath("$.code").value(10005));
    }
}
