/*
 * Stores certificate statuses in a Redis cluster, since system.storage.type=2 makes
 * ConfigUtils.isRedisCache true, and checks the sync-then-query path in one signed response. A
 * revoked serial must read as revoked, a serial revoked and then set back to normal must read as
 * good, and the same serial under another CA must read as unknown.
 */
package com.ralvalor.pki.ocsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;

/**
 * 证书状态存于Redis集群（.ci/run 在 127.0.0.1:7000 启动集群模式节点）
 */
@TestPropertySource(properties = {"system.storage.type=2", "redis.cluster.nodes=127.0.0.1:7000"})
class RedisStorageTest extends OcspTestBase {

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        register(registry, new TestPki(false, null));
    }

    @Test
    void syncThenQuery() throws Exception {
        BigInteger revoked = randomSerial();
        BigInteger normal = randomSerial();
        assertEquals(0, syncStatus(revoked, REVOKED, seconds(-1000L), seconds(86400000L)));
        assertEquals(0, syncStatus(normal, REVOKED, seconds(-1000L), seconds(86400000L)));
        // Status 0 must remove the earlier revocation from Redis.
        assertEquals(0, syncStatus(normal, 0, seconds(0), seconds(86400000L)));

        // A CA the service has not loaded.
        TestPki otherCa = new TestPki(false, null);
        // Responses come back in this order: revoked, reset to normal, other CA.
        byte[] request = new OCSPReqBuilder().addRequest(pki.certId(pki.caCert, revoked)).addRequest(pki.certId(pki.caCert, normal))
                .addRequest(otherCa.certId(otherCa.caCert, normal)).build().getEncoded();
        BasicOCSPResp basic = pki.verifiedResponse(query(request, "ocsp", "BC"));
        assertTrue(basic.getResponses()[0].getCertStatus() instanceof RevokedStatus);
        // Null means good.
        assertNull(basic.getResponses()[1].getCertStatus());
        assertTrue(basic.getResponses()[2].getCertStatus() instanceof UnknownStatus);
    }
}
