/*
 * Chooses a real DataSource for each connection request from a master and a list of replicas,
 * based on the thread-local flag that DynamicDaoTemplateImpl sets. Set the master with setMaster
 * and register replicas with addSlave before the first getConnection.
 */
package com.ralvalor.pki.ocsp.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.AbstractDataSource;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 主从数据源：事务内的操作使用主库，事务外的读操作轮流使用从库，其余操作及未配置从库时使用主库
 */
public class DynamicDataSource extends AbstractDataSource {

    /** 事务外的读操作由 DynamicDaoTemplateImpl 标记使用从库 */
    static final ThreadLocal<Boolean> USE_SLAVE = new ThreadLocal<>();

    private DataSource master;

    private List<DataSource> slaves = new ArrayList<>();

    private AtomicInteger counter = new AtomicInteger();

    public void setMaster(DataSource master) throws IllegalAccessException {
        this.master = master;
    }

    public void addSlave(DataSource slave) {
        slaves.add(slave);
    }

    private DataSource determineDataSource() {
        // Any non-null flag value, even Boolean.FALSE, counts as a replica request, but an active
        // transaction overrides it and the master is used.
        if (slaves.isEmpty() || USE_SLAVE.get() == null || TransactionSynchronizationManager.isActualTransactionActive()) {
            return master;
        }
        // floorMod keeps the index valid after the counter wraps negative: with counter -1 and 3
        // replicas it gives 2, where % would give -1.
        return slaves.get(Math.floorMod(counter.getAndIncrement(), slaves.size()));
    }

    @Override
    public Connection getConnection() throws SQLException {
        return determineDataSource().getConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return determineDataSource().getConnection(username, password);
    }
}
