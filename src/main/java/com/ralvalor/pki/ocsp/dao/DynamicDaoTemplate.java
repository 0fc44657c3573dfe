/*
 * Reads entities with a Nutz Cnd condition, inserts or upserts entities, and runs parameterized
 * deletes and single-column queries.
 */
package com.ralvalor.pki.ocsp.dao;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

/**
 * 数据访问模板：实体操作经NutDao，SQL操作经NamedParameterJdbcTemplate
 */
public interface DynamicDaoTemplate {

    <T> T fetch(Class<T> clazz, Cnd cnd);

    <T> List<T> query(Class<T> clazz, Cnd cnd);

    Object insert(Object obj);

    Object insertORUpdate(Object obj);

    int deleteBySql(String sql, MapSqlParameterSource params);

    /**
     * Batch form of the delete: one execution per parameter set, with one affected-row count per
     * set in the returned array.
     */
    int[] deleteBySql(String sql, MapSqlParameterSource[] params);

    List<String> queryColumnForList(String sql, MapSqlParameterSource params, String column);
}
