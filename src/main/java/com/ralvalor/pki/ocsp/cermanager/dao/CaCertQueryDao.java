/*
 * Writes and reads issuer digest rows in cert_issuer_id_tab through the inherited daoTemplate.
 * addCaCertDigest turns raw maps into CertIssuerEntity rows that share one creation time and
 * inserts them as one batch, while queryCaDigestAlg reads back the hash_alogorithm column. Both
 * methods wrap any failure in nutz DaoException.
 */
package com.ralvalor.pki.ocsp.cermanager.dao;

import com.ralvalor.pki.ocsp.certmanager.dao.model.CertIssuerEntity;
import com.ralvalor.pki.ocsp.dao.BaseJdbcDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.nutz.dao.DaoException;
import org.springframework.stereotype.Repository;

@Repository
public class CaCertQueryDao extends BaseJdbcDao{
    /**
     * 添加CA证书摘要信息
     * @param issuerCertList 输入参数
     */
    public void addCaCertDigest(List<Map<String, Object>> issuerCertList) {
        
        try {
            // An empty list skips the insert; a null list throws inside the try and comes out as
            // DaoException.
            if(!issuerCertList.isEmpty()){
                List<CertIssuerEntity> entityList = new ArrayList<>();
                CertIssuerEntity certIssuerEntity = null;
                // Taken once before the loop, so every row from one call carries the same
                // createtime.
                Date nowTime = new Date();
                for (int i = 0; i < issuerCertList.size(); i++) {
                    certIssuerEntity = new CertIssuerEntity();
                    Map<String, Object> map = issuerCertList.get(i);
                    // Each map needs non-null values under all four keys; a missing one makes
                    // toString throw, which aborts the call before anything is inserted.
                    certIssuerEntity.setHashAlogorithm(map.get("hashAlogrithm").toString());
                    certIssuerEntity.setIssuerIdHash(map.get("issuerIdHash").toString());
                    certIssuerEntity.setIssuerNameHash(map.get("issuerNameHash").toString());
                    certIssuerEntity.setIssuerPubkeyHash(map.get("issuerKeyHash").toString());
                    certIssuerEntity.setCreatetime(nowTime);
                    entityList.add(certIssuerEntity);
                }
                daoTemplate.insert(entityList);
            }
            
        } catch(Exception e) {
            throw new DaoException("同步证书状态数据库异常", e);
        }
    }
    
    /**
     * 
     * @return 查询cert_issuer_id_tab表中hash_alogorithm字段内容
     */
    public List<String> queryCaDigestAlg() {
        
        try {
            String sql = "SELECT hash_alogorithm FROM cert_issuer_id_tab";
            // Returns one string per row, with no deduplication, so an algorithm shared by several
            // issuers appears several times.
            return daoTemplate.queryColumnForList(sql, null, "hash_alogorithm");
        } catch (Exception e) {
            throw new DaoException("查询系统支持的摘要算法数据库异常", e);
        }
    }
}
