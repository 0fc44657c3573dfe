/*
 * Covers the OCSP status endpoint over POST through MockMvc and over a real HTTP GET on a random
 * port. One request mixes a good serial, a revoked one, a serial under an unknown CA and a SHA-384
 * CertID, and both transports must return the same signed statuses in request order with the nonce
 * echoed. Other tests check that a failed HSM-style POST leaves later answers signed with the key
 * loaded at startup, that a POST without signAlgName still works, and that an unmapped keyStr or a
 * garbage body yields the malformed-request status.
 */
package com.ralvalor.pki.ocsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.math.BigInteger;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * A real server is needed for httpGet; MockMvc from the base class keeps working alongside it.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
class OcspStatusQueryTest extends OcspTestBase {

    @LocalServerPort
    private int port;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        register(registry, new TestPki(false, null));
    }

    @Test
    void answersGoodRevokedAndUnknownInOneSignedResponse() throws Exception {
        BigInteger good = randomSerial();
        BigInteger revoked = randomSerial();
        Date revokedAt = seconds(-3600000L);
        // Revoked an hour ago with an end time a day ahead.
        assertEquals(0, syncStatus(revoked, REVOKED, revokedAt, seconds(86400000L)));

        // A second CA the service has not loaded, so a serial under it is answered unknown.
        TestPki otherCa = new TestPki(false, null);
        byte[] nonce = new byte[8];
        // SHA-384 不在启动时计算的摘要中，查询时补算
        CertificateID sha384Id = new CertificateID(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()
                .get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha384)),
                new X509CertificateHolder(pki.caCert.getEncoded()), good);
        byte[] request;
        String base64;
        // 换nonce直到请求的base64含有 /，GET时写作 %2F
        do {
            new SecureRandom().nextBytes(nonce);
            // Request order fixes response order: good, revoked, other CA, SHA-384.
            request = new OCSPReqBuilder().addRequest(pki.certId(pki.caCert, good)).addRequest(pki.certId(pki.caCert, revoked))
                    .addRequest(otherCa.certId(otherCa.caCert, good)).addRequest(sha384Id)
                    .setRequestExtensions(new Extensions(new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(nonce))))
                    .build().getEncoded();
            // Redrawn with a fresh nonce on each pass; a request of several hundred base64
            // characters nearly always contains a slash, so one pass is usually enough.
            base64 = Base64.getEncoder().encodeToString(request);
        } while (!base64.contains("/"));

        expectStatuses(pki.verifiedResponse(query(request, "ocsp", "BC")), revokedAt, nonce);
        // The same bytes sent by GET must give the same answers as the POST.
        expectStatuses(pki.verifiedResponse(httpGet(base64)), revokedAt, nonce);
    }

    /** RFC 6960 A.1：GET，路径为URL编码后的base64 */
    private byte[] httpGet(String base64) throws Exception {
        // URLEncoder turns / into %2F, + into %2B and = into %3D, so the test passes only if the
        // server decodes the path before base64 decoding.
        HttpRequest get = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/v1/cert/status/"
                + URLEncoder.encode(base64, StandardCharsets.UTF_8))).header("Content-Type", "application/ocsp-request").build();
        return HttpClient.newHttpClient().send(get, BodyHandlers.ofByteArray()).body();
    }

    private static void expectStatuses(BasicOCSPResp basic, Date revokedAt, byte[] nonce) {
        // A null status is good.
        assertNull(basic.getResponses()[0].getCertStatus());
        RevokedStatus status = (RevokedStatus) basic.getResponses()[1].getCertStatus();
        // Equality holds because seconds() dropped the milliseconds before the status was synced.
        assertEquals(revokedAt, status.getRevocationTime());
        // Reason code 1, as syncStatus sends it.
        assertEquals(1, status.getRevocationReason());
        assertTrue(basic.getResponses()[2].getCertStatus() instanceof UnknownStatus);
        // The SHA-384 CertID for the good serial is still matched and answered good.
        assertNull(basic.getResponses()[3].getCertStatus());
        assertArrayEquals(nonce, basic.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce).getExtnValue().getOctets());
    }

    @Test
    void getAfterAnHsmPostAndPostWithoutSignAlgSignWithTheStartedKey() throws Exception {
        BigInteger serial = randomSerial();
        // The same request bytes are used for all three calls below.
        byte[] request = pki.ocspRequest(serial);
        // 软算法密钥的服务上带YUNHSM、SM2请求头的POST失败，之后的GET仍按启动时的配置签名
        assertThrows(Exception.class, () -> mockMvc.perform(post("/v1/cert/status").contentType("application/ocsp-request").content(request)
                .header("keyStr", "ocsp").header("sdfCryptoType", "YUNHSM").header("signAlgName", "SM3withSM2")));
        // Must still verify against signCert, the P-256 certificate the service started with.
        assertNull(TestPki.status(pki.verifiedResponse(httpGet(Base64.getEncoder().encodeToString(request))), serial));
        // 不带 signAlgName 的POST按BC处理
        assertNull(TestPki.status(pki.verifiedResponse(mockMvc.perform(post("/v1/cert/status").contentType("application/ocsp-request")
                .content(request).header("keyStr", "ocsp")).andReturn().getResponse().getContentAsByteArray()), serial));
    }

    @Test
    void unmappedKeyStrAndBadRequestAreMalformed() throws Exception {
        // 1 is the malformed-request status, returned both for a keyStr with no mapping and for
        // bytes that are not an OCSP request.
        assertEquals(1, new OCSPResp(query(pki.ocspRequest(BigInteger.TEN), "unknown", "BC")).getStatus());
        assertEquals(1, new OCSPResp(query("not an OCSP request".getBytes(), "ocsp", "BC")).getStatus());
    }
}
