/*
 * Writes to cert_revoke_status_tab and cert_issuer_id_tab: upserting one certificate status
 * together with its issuer, purging rows whose end_time has passed, and deleting rows by serial.
 * The delete statements use named parameters bound through Spring MapSqlParameterSource, and the
 * expiry purge picks the type of the bound time from Constants.SYSTEM_DATABASE_TYPE. Failures are
 * rethrown wrapped, as nutz DaoException for the upsert and as the project's DAOException for both
 * deletes.
 */
package com.ralvalor.pki.ocsp.cermanager.dao;

import com.ralvalor.pki.ocsp.certmanager.dao.model.CertStatusEntity;
import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.core.exception.DAOException;
import com.ralvalor.pki.ocsp.core.ocsp.util.DateTimeUtil;
import com.ralvalor.pki.ocsp.dao.BaseJdbcDao;
import com.ralvalor.pki.ocsp.dao.bean.DatabaseTypeEnum;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.DaoException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class UpdateCertStatusDao extends BaseJdbcDao{
    
    /**
     * 添加或更新证书状态
     * @param certStatusEntity 待更新的证书状态
     * @return 返回成功状态
     */
    public int updateCertStatus(CertStatusEntity certStatusEntity) {

        try {
            // The issuer is saved before the status so the issuer_id_hash the status row points to
            // already has its issuer row; insertORUpdate chooses insert or update by each entity's
            // @Name key.
            daoTemplate.insertORUpdate(certStatusEntity.getIssuer());
            daoTemplate.insertORUpdate(certStatusEntity);
        } catch (Exception e) {
            throw new DaoException("同步证书状态数据库异常", e);
        }
        // Returns 1 whenever both writes complete; any failure throws instead of returning.
        return 1;
       
    }
    
     /**
      * 清理过期证书
      */
    public void deleteExpireCert() {
        // Removes every status row whose end_time is before the bound current time, whatever its
        // status or revocation state.
        final String sql = "DELETE FROM cert_revoke_status_tab where end_time < :endTime";
        try {
          
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            // end_time is bound as a Date on MySQL and PostgreSQL and as DateTimeUtil.getCurrentTime()
            // on SQLite.
            if(DatabaseTypeEnum.MYSQL.type == Constants.SYSTEM_DATABASE_TYPE || DatabaseTypeEnum.POSTGRESQL.type == Constants.SYSTEM_DATABASE_TYPE) {
                parameterSource.addValue("endTime", new Date());
            } else if(DatabaseTypeEnum.SQLITE.type == Constants.SYSTEM_DATABASE_TYPE){
                parameterSource.addValue("endTime", DateTimeUtil.getCurrentTime());
            }
            this.daoTemplate.deleteBySql(sql, parameterSource);
        } catch (Exception e) {
            throw new DAOException("清理过期证书数据库异常",e);
        }
    }
    
    /**
     * 删除状态正常的证书
     * @param normalSnList 待删除证书
     */
    public void delUserCert(List<String> normalSnList) {
        
        // An empty list issues no statement; a null list throws a NullPointerException here,
        // outside the try, so it is not wrapped.
        if(!normalSnList.isEmpty()) {
            try {
                String sql = "DELETE FROM cert_revoke_status_tab where cert_sn = :certSn";
                // Sized to the list so each serial maps to the parameter set at the same index.
                MapSqlParameterSource[] params = new MapSqlParameterSource[normalSnList.size()];
                for (int i = 0; i < normalSnList.size(); i++) {
                    MapSqlParameterSource param = new MapSqlParameterSource();
                    String certSn = normalSnList.get(i);
                    if(StringUtils.isNotBlank(certSn)) {
                        param.addValue("certSn", normalSnList.get(i));
                        logger.debug("证书sn=[{}]状态正常", certSn);
                        params[i] = param;
                    }
                }
                deleteBySql(sql, params);
            } catch (Exception e) {
                throw new DAOException("删除状态正常的证书异常",e);
            }
        }
    }

 
}
