/*
 * Adds nothing to Spring's DataSourceTransactionManager, so transactions run on whichever data
 * source it is configured with.
 */
package com.ralvalor.pki.ocsp.dao;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * 事务管理器：事务使用主库连接（DynamicDataSource 事务外未标记读操作时即为主库）
 */
public class DynamicDataSourceTransactionManager extends DataSourceTransactionManager {

    private static final long serialVersionUID = 1L;
}
