/*
 * Read-only lookups on cert_revoke_status_tab and cert_issuer_id_tab, each built as a nutz Cnd
 * condition and run through the inherited daoTemplate. Certificate status is found either by
 * serial and issuer hash together or by serial alone, and issuer rows by their id hash or by the
 * name-hash and key-hash pair. findCertStatus and findIssuerIdById wrap failures in nutz
 * DaoException, while isExistIssuerInfo and getCertStatusInfo wrap them in the project's
 * DAOException.
 */
package com.ralvalor.pki.ocsp.cermanager.dao;

import com.ralvalor.pki.ocsp.certmanager.dao.model.CertIssuerEntity;
import com.ralvalor.pki.ocsp.certmanager.dao.model.CertStatusEntity;
import com.ralvalor.pki.ocsp.core.exception.DAOException;
import com.ralvalor.pki.ocsp.dao.BaseJdbcDao;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.DaoException;
import org.springframework.stereotype.Repository;

@Repository
public class CertStatusQueryDao extends BaseJdbcDao{
    
    /**
     * 查询证书是否已经撤销
     * @param certSn 输入
     * @return 返回证书状态信息
     */
    public CertStatusEntity findCertStatus(String certSn, String issuerIdHash) {
        
        try {
            // Both columns must match, so the same serial under another issuer is not returned;
            // with no match the result is null.
            Cnd cnd = Cnd.where("cert_sn", "=", certSn).and("issuer_id_hash", "=", issuerIdHash);
            return daoTemplate.fetch(CertStatusEntity.class, cnd);
        } catch (Exception e) {
            throw new DaoException("查询证书状态数据库异常", e);
        }
    }
    
    /**
     * 根据签发id查询签发者id信息
     * @param issuerIdHash 输入
     * @return 返回签发者信息
     */
    public CertIssuerEntity findIssuerIdById(String issuerIdHash) {
        
        try {
            Cnd cnd = Cnd.where("issuer_id_hash", "=", issuerIdHash);
            return daoTemplate.fetch(CertIssuerEntity.class, cnd);
        } catch (Exception e) {
            throw new DaoException("根据签发者IDhash 查询签发者信息数据库异常", e);
        }
    }
    
    /**
     * 判断是否已存在相同的发布者信息
     * @param issuerNameHash 输入
     * @param issuerKeyHash 输入
     * @return 返回是否存在
     */
    public boolean isExistIssuerInfo(String issuerNameHash, String issuerKeyHash) {
        
        try {
            Cnd cnd = Cnd.where("issuer_name_hash", "=", issuerNameHash).and("issuer_pubkey_hash", "=", issuerKeyHash);
            // Loads every matching row only to test for presence; a null or empty result means no
            // issuer has this name-hash and key-hash pair.
            final List<CertIssuerEntity> dbList = daoTemplate.query(CertIssuerEntity.class, cnd);
            
            if(null == dbList || dbList.isEmpty()) {
                return false;
            }
            return true;
        } catch(Exception e) {
            throw new DAOException("判断是否存在相同的签发者信息异常",e);
        }
    }
    
    /**
     * 获取证书状态信息
     * @param certSn 输入
     * @return 数据库中证书状态信息表
     */
    public CertStatusEntity getCertStatusInfo(String certSn) {
        
        try {
            Cnd cnd = Cnd.where("cert_sn", "=", certSn);
            // Matches on serial alone, so when several issuers share a serial the first row the
            // database returns is used; null when none match.
            final List<CertStatusEntity> dbList = daoTemplate.query(CertStatusEntity.class, cnd);
            
            if(null == dbList || dbList.isEmpty()) {
                return null;
            }
            return dbList.get(0);
        } catch(Exception e) {
            throw new DAOException("根据证书SN查询证书状态信息异常",e);
        }
    }

}
