/*
 * Lets Nutz DAO code join Spring-managed transactions: each run borrows a connection through
 * Spring's DataSourceUtils, hands it to the callback, and gives it back in every case.
 */
package com.ralvalor.pki.ocsp.dao;

import java.sql.Connection;

import javax.sql.DataSource;

import org.nutz.dao.ConnCallback;
import org.nutz.dao.DaoException;
import org.nutz.dao.impl.DaoRunner;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * NutDao经Spring获取连接，加入Spring管理的事务
 */
public class SpringDaoRunner implements DaoRunner {

    @Override
    public void run(DataSource dataSource, ConnCallback callback) {
        // Returns the connection bound to the current Spring transaction if there is one,
        // otherwise a new one from the data source.
        Connection connection = DataSourceUtils.getConnection(dataSource);
        try {
            callback.invoke(connection);
        } catch (RuntimeException e) {
            // Unchecked exceptions pass through unchanged; only checked ones are wrapped in
            // DaoException.
            throw e;
        } catch (Exception e) {
            throw new DaoException(e);
        } finally {
            // DataSourceUtils closes the connection only when no transaction holds it, so a
            // transactional connection stays open until commit or rollback.
            DataSourceUtils.releaseConnection(connection, dataSource);
        }
    }
}
