/*
 * Shared base for the integration tests: it boots the whole application with MockMvc and wraps the
 * OCSP query and sync endpoints. Each subclass must call register from its @DynamicPropertySource
 * method, which stores the TestPki in a static field and points config.path and the SQLite file at
 * fresh temporary locations. Every helper below relies on that field being set.
 */
package com.ralvalor.pki.ocsp;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 启动整个应用（默认SQLite、临时目录），每个测试类在新的JVM中启动一次；子类用 @DynamicPropertySource 调用 register
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class OcspTestBase {

    /**
     * Status code sent for a revoked certificate; tests send 0 for normal.
     */
    public static final int REVOKED = 1;

    /**
     * Static because register runs from a static method before the context or test instance
     * exists.
     */
    protected static TestPki pki;

    @Autowired
    protected MockMvc mockMvc;

    protected static void register(DynamicPropertyRegistry registry, TestPki testPki) throws Exception {
        pki = testPki;
        // A new directory per call gives each test class an empty database.
        String dbPath = Files.createTempDirectory("ocsp-db") + "/ocsp.sqlite3";
        registry.add("config.path", () -> testPki.confDir.getPath());
        registry.add("db.sqlite.path", () -> dbPath);
    }

    protected static BigInteger randomSerial() {
        // 62 random bits plus 4096 gives a positive serial from 4096 up to 2^62+4095, clear of the
        // serials 1, 2 and 10 used for test certificates.
        return new BigInteger(62, new java.security.SecureRandom()).add(BigInteger.valueOf(0x1000));
    }

    protected static Date seconds(long offsetMillis) {
        // Drops milliseconds, e.g. 123456 ms becomes 123000, so a time sent in a sync compares
        // equal when read back.
        return new Date((System.currentTimeMillis() + offsetMillis) / 1000 * 1000);
    }

    protected byte[] query(byte[] request, String keyStr, String cryptoType) throws Exception {
        // The status endpoint takes keyStr, sdfCryptoType and signAlgName as headers.
        return mockMvc.perform(post("/v1/cert/status").contentType("application/ocsp-request").content(request)
                .header("keyStr", keyStr).header("sdfCryptoType", cryptoType).header("signAlgName", pki.sigAlg))
                .andReturn().getResponse().getContentAsByteArray();
    }

    protected byte[] sync(byte[] request, String cryptoType) throws Exception {
        // The sync endpoint takes them as request parameters instead, with keyStr fixed to ocsp.
        return mockMvc.perform(post("/certStatusSync").contentType("application/pkixissue").content(request)
                .param("sdfCryptoType", cryptoType).param("signAlgName", pki.sigAlg).param("keyStr", "ocsp"))
                .andReturn().getResponse().getContentAsByteArray();
    }

    /** 同步一条证书状态，返回PKIX同步响应状态 */
    protected int syncStatus(BigInteger serial, int status, Date statusTime, Date endTime) throws Exception {
        // Issue type 4 with reason code 1, signed by the CA key and sent with BC crypto.
        return pki.verifiedIssueStatus(sync(pki.issueRequest(4, pki.caKey.getPrivate(),
                pki.certStatus(serial, status, 1, statusTime, endTime)), "BC"));
    }
}
