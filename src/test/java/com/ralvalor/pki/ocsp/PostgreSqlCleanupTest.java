package com.ralvalor.pki.ocsp;

import org.springframework.test.context.TestPropertySource;

/**
 * 本机PostgreSQL（trust认证，库test）
 */
@TestPropertySource(properties = {"system.database.type=3", "db.master.url=jdbc:postgresql://127.0.0.1:5432/test",
        "db.master.driverClass=org.postgresql.Driver", "db.master.username=root", "db.master.password=",
        "db.master.initialSize=1", "db.master.minIdle=1", "db.master.maxActive=5", "db.master.maxWaitMillis=10000"})
class PostgreSqlCleanupTest extends ExpiredCertCleanupTest {
}
