package com.ralvalor.pki.ocsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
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
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

class OcspStatusQueryTest extends OcspTestBase {

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        register(registry, new TestPki(false, null));
    }

    @Test
    void answersGoodRevokedAndUnknownInOneSignedResponse() throws Exception {
        BigInteger good = randomSerial();
        BigInteger revoked = randomSerial();
        Date revokedAt = seconds(-3600000L);
        assertEquals(0, syncStatus(revoked, REVOKED, revokedAt, seconds(86400000L)));

        TestPki otherCa = new TestPki(false, null);
        byte[] nonce = new byte[] {1, 2, 3, 4, 5, 6, 7, 8};
        // SHA-384 不在启动时计算的摘要中，查询时补算
        CertificateID sha384Id = new CertificateID(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()
                .get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha384)),
                new X509CertificateHolder(pki.caCert.getEncoded()), good);
        byte[] request = new OCSPReqBuilder().addRequest(pki.certId(pki.caCert, good)).addRequest(pki.certId(pki.caCert, revoked))
                .addRequest(otherCa.certId(otherCa.caCert, good)).addRequest(sha384Id)
                .setRequestExtensions(new Extensions(new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(nonce))))
                .build().getEncoded();

        BasicOCSPResp basic = pki.verifiedResponse(query(request, "ocsp", "BC"));
        assertNull(basic.getResponses()[0].getCertStatus());
        RevokedStatus status = (RevokedStatus) basic.getResponses()[1].getCertStatus();
        assertEquals(revokedAt, status.getRevocationTime());
        assertEquals(1, status.getRevocationReason());
        assertTrue(basic.getResponses()[2].getCertStatus() instanceof UnknownStatus);
        assertNull(basic.getResponses()[3].getCertStatus());
        assertArrayEquals(nonce, basic.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce).getExtnValue().getOctets());
    }

    @Test
    void unmappedKeyStrAndBadRequestAreMalformed() throws Exception {
        assertEquals(1, new OCSPResp(query(pki.ocspRequest(BigInteger.TEN), "unknown", "BC")).getStatus());
        assertEquals(1, new OCSPResp(query("not an OCSP request".getBytes(), "ocsp", "BC")).getStatus());
    }
}
