/*
 * Reruns the inherited cleanup test against a local MariaDB instead of SQLite.
 */
package com.ralvalor.pki.ocsp;

import com.ralvalor.pki.ocsp.dao.EncryptUtils;

import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;

/**
 * 本机MariaDB（root，空口令，库test）；用户名与口令以EncryptUtils的加密形式配置
 */
@TestPropertySource(properties = {"system.database.type=1", "db.master.url=jdbc:mariadb://127.0.0.1:3306/test",
        "db.master.driverClass=org.mariadb.jdbc.Driver", "db.master.initialSize=1", "db.master.minIdle=1",
        "db.master.maxActive=5", "db.master.maxWaitMillis=10000"})
class MariaDbCleanupTest extends ExpiredCertCleanupTest {

    @DynamicPropertySource
    static void encryptedCredentials(DynamicPropertyRegistry registry) {
        // Encrypted by the application's own EncryptUtils when the property is resolved; the
        // parent's property method still registers the PKI and the temporary paths alongside
        // these.
        registry.add("db.master.username", () -> EncryptUtils.encrypt("root"));
        // The empty password goes through encryption too.
        registry.add("db.master.password", () -> EncryptUtils.encrypt(""));
    }
}
