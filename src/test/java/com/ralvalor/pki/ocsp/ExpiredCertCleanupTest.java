/*
 * Tests the expired-certificate cleanup task by calling it directly. One revocation whose end time
 * is an hour past and one still valid for an hour are synced, expiredCertArchive runs, and only
 * the unexpired row may remain. Subclasses rerun the same test with other database settings.
 */
package com.ralvalor.pki.ocsp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvalor.pki.ocsp.task.Task;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 过期证书清理任务，SQLite；MariaDB与PostgreSQL见子类
 */
class ExpiredCertCleanupTest extends OcspTestBase {

    @Autowired
    private Task task;

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        register(registry, new TestPki(false, null));
    }

    @Test
    void deletesOnlyExpiredStatuses() throws Exception {
        BigInteger expired = randomSerial();
        BigInteger valid = randomSerial();
        // End time an hour ago, so this row counts as expired.
        assertEquals(0, syncStatus(expired, REVOKED, seconds(-7200000L), seconds(-3600000L)));
        assertEquals(0, syncStatus(valid, REVOKED, seconds(-7200000L), seconds(3600000L)));

        // Invoked directly rather than waiting for any schedule.
        task.expiredCertArchive();

        // Serials are looked up as BigInteger.toString(16) gives them, lower-case hex without
        // leading zeros, which must match the form sync stored.
        List<String> left = jdbcTemplate.queryForList("SELECT cert_sn FROM cert_revoke_status_tab WHERE cert_sn IN (:sns)",
                new MapSqlParameterSource("sns", Arrays.asList(expired.toString(16), valid.toString(16))), String.class);
        assertEquals(Arrays.asList(valid.toString(16)), left);
    }
}
