/*
 * Routes each operation to NutDao or NamedParameterJdbcTemplate and wraps each read in onSlave, so
 * DynamicDataSource may serve it from a replica. Inserts, upserts and deletes run without the
 * flag, which DynamicDataSource treats as a master operation.
 */
package com.ralvalor.pki.ocsp.dao;

import java.util.List;
import java.util.function.Supplier;

import org.nutz.dao.Cnd;
import org.nutz.dao.impl.NutDao;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class DynamicDaoTemplateImpl implements DynamicDaoTemplate {

    private NamedParameterJdbcTemplate jdbcTemplate;

    private NutDao nutDao;

    public DynamicDaoTemplateImpl(NamedParameterJdbcTemplate jdbcTemplate, NutDao nutDao) {
        this.jdbcTemplate = jdbcTemplate;
        this.nutDao = nutDao;
    }

    @Override
    public <T> T fetch(Class<T> clazz, Cnd cnd) {
        return onSlave(() -> nutDao.fetch(clazz, cnd));
    }

    @Override
    public <T> List<T> query(Class<T> clazz, Cnd cnd) {
        return onSlave(() -> nutDao.query(clazz, cnd));
    }

    @Override
    public Object insert(Object obj) {
        return nutDao.insert(obj);
    }

    @Override
    public Object insertORUpdate(Object obj) {
        return nutDao.insertOrUpdate(obj);
    }

    @Override
    public int deleteBySql(String sql, MapSqlParameterSource params) {
        return jdbcTemplate.update(sql, params);
    }

    @Override
    public int[] deleteBySql(String sql, MapSqlParameterSource[] params) {
        return jdbcTemplate.batchUpdate(sql, params);
    }

    @Override
    public List<String> queryColumnForList(String sql, MapSqlParameterSource params, String column) {
        // A null parameter source is replaced by an empty one, and each row yields the string
        // value of the named column.
        return onSlave(() -> jdbcTemplate.query(sql, params == null ? new MapSqlParameterSource() : params, (rs, rowNum) -> rs.getString(column)));
    }

    /** 读操作：事务外且配置了从库时使用从库 */
    private static <T> T onSlave(Supplier<T> read) {
        // The flag must be set before the read asks for a connection, and the finally clears it
        // even when the read throws, so it never carries over to later work on a pooled thread.
        DynamicDataSource.USE_SLAVE.set(Boolean.TRUE);
        try {
            return read.get();
        } finally {
            DynamicDataSource.USE_SLAVE.remove();
        }
    }
}
