/*
 * Runs the service against a PostgreSQL master and one slave, and checks that status queries read
 * from the slave while sync writes and the cleanup delete go to the master. The property method
 * drops and recreates both databases before the context starts. The test then copies the master's
 * rows to the slave by hand, deletes one row from the master only, and checks which copy each
 * operation used.
 */
package com.ralvalor.pki.ocsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ocsp.task.Task;

import java.math.BigInteger;
import java.util.Map;

import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;

/**
 * 本机PostgreSQL主库与一个从库（每次新建的库 ocsp_master、ocsp_s1）；从库的表与数据由测试写入，代替复制
 */
@TestPropertySource(properties = {"system.database.type=3", "db.slaves=s1"})
class PostgreSqlReadSlaveTest extends OcspTestBase {

    @Autowired
    private Task task;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        register(registry, new TestPki(false, null));
        // Connects to the test database to drop and create the others, since PostgreSQL cannot
        // drop the database a session is connected to.
        JdbcTemplate test = database("test");
        for (String flag : new String[] {"master", "s1"}) {
            test.execute("DROP DATABASE IF EXISTS ocsp_" + flag);
            test.execute("CREATE DATABASE ocsp_" + flag);
            // Each flag gets its own db.<flag>.* keys, and db.slaves=s1 picks out which of them is
            // the slave.
            registry.add("db." + flag + ".url", () -> "jdbc:postgresql://127.0.0.1:5432/ocsp_" + flag);
            registry.add("db." + flag + ".driverClass", () -> "org.postgresql.Driver");
            registry.add("db." + flag + ".username", () -> "root");
            registry.add("db." + flag + ".password", () -> "");
            registry.add("db." + flag + ".initialSize", () -> 1);
            registry.add("db." + flag + ".minIdle", () -> 1);
            registry.add("db." + flag + ".maxActive", () -> 5);
            registry.add("db." + flag + ".maxWaitMillis", () -> 10000);
        }
    }

    private static JdbcTemplate database(String name) {
        // DriverManagerDataSource opens a new connection for each query, without pooling.
        return new JdbcTemplate(new DriverManagerDataSource("jdbc:postgresql://127.0.0.1:5432/" + name, "root", ""));
    }

    private static int count(JdbcTemplate db, BigInteger serial) {
        // Counts rows by hex serial, the form sync stores.
        return db.queryForObject("SELECT count(*) FROM cert_revoke_status_tab WHERE cert_sn = ?", Integer.class, serial.toString(16));
    }

    @Test
    void writesOnMasterAndReadsFromSlave() throws Exception {
        JdbcTemplate master = database("ocsp_master");
        JdbcTemplate slave = database("ocsp_s1");
        // Startup must already have filled the issuer table on the master.
        assertTrue(master.queryForObject("SELECT count(*) FROM cert_issuer_id_tab", Integer.class) > 0);

        BigInteger expired = randomSerial();
        BigInteger onSlaveOnly = randomSerial();
        assertEquals(0, syncStatus(expired, REVOKED, seconds(-7200000L), seconds(-3600000L)));
        assertEquals(0, syncStatus(onSlaveOnly, REVOKED, seconds(-7200000L), seconds(3600000L)));
        // The sync write landed on the master.
        assertEquals(1, count(master, expired));

        // 代替复制：从库建表并复制主库的数据，再只从主库删去一条
        new ResourceDatabasePopulator(new ClassPathResource("schema.sql")).execute(slave.getDataSource());
        // Tables come from schema.sql; each row is then copied into the slave as its
        // column-to-value map.
        for (String table : new String[] {"cert_issuer_id_tab", "cert_revoke_status_tab"}) {
            for (Map<String, Object> row : master.queryForList("SELECT * FROM " + table)) {
                new SimpleJdbcInsert(slave).withTableName(table).execute(row);
            }
        }
        // Removing the row from the master only means a revoked answer can have come from the
        // slave alone.
        master.update("DELETE FROM cert_revoke_status_tab WHERE cert_sn = ?", onSlaveOnly.toString(16));
        assertTrue(pki.verifiedResponse(query(pki.ocspRequest(onSlaveOnly), "ocsp", "BC")).getResponses()[0].getCertStatus() instanceof RevokedStatus);

        // The cleanup deletes the expired row from the master; the slave keeps its copy since
        // nothing replicates between them.
        task.expiredCertArchive();
        assertEquals(0, count(master, expired));
        assertEquals(1, count(slave, expired));
    }
}
