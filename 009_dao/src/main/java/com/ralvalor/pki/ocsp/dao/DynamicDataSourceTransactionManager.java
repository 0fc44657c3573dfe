package com.ralvalor.pki.ocsp.dao;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;

/**
 * 事务管理器：事务使用主库连接
 */
public class DynamicDataSourceTransactionManager extends DataSourceTransactionManager {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doBegin(Object transaction, TransactionDefinition definition) {
        DynamicDataSource.USE_MASTER.set(Boolean.TRUE);
        try {
            super.doBegin(transaction, definition);
        } finally {
            DynamicDataSource.USE_MASTER.remove();
        }
    }
}
