/*
 * Base class for DAOs, supplying a logger named after the concrete subclass and the injected
 * DynamicDaoTemplate.
 */
package com.ralvalor.pki.ocsp.dao;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

/**
 * DAO基类
 */
public abstract class BaseJdbcDao {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    protected DynamicDaoTemplate daoTemplate;

    /**
     * 批量删除，跳过为空的参数
     */
    protected void deleteBySql(String sql, MapSqlParameterSource[] params) {
        // Null entries are dropped, and an all-null or empty array sends nothing, so no empty
        // batch reaches the template; params itself must not be null.
        List<MapSqlParameterSource> batch = new ArrayList<>();
        for (MapSqlParameterSource param : params) {
            if (param != null) {
                batch.add(param);
            }
        }
        if (!batch.isEmpty()) {
            daoTemplate.deleteBySql(sql, batch.toArray(new MapSqlParameterSource[0]));
        }
    }
}
