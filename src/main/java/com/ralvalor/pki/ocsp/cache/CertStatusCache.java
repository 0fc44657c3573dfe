/*
 * Stores certificate status and issuer lookup data in Redis through the injected
 * RedisClusterClient. Each user certificate becomes a hash under "ocs:<serial>" holding revocation
 * time, revocation reason and end time, and it expires when the certificate does. Each issuer
 * becomes a string under "oii:<nameHash>:<keyHash>" holding the hash algorithm, with no expiry.
 * The lookup and delete methods rebuild those same keys, so writers and readers must use the same
 * prefixes and ":" separators.
 */
package com.ralvalor.pki.ocsp.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * 证书状态以及吊销列表信息缓存，缓存空间为Redis
 * 数据结构为：
 *      证书状态:key+hash    Map数据结构  key-->certSn value-->Map<"crt":revokeTime,"crr":revokeReason,"cat":afterTime>
 *      颁发者:key+hashAlgorithm    String数据结构     key-->issuerNameHash+":"+issuerKeyHash value-->hashAlgorithm
 * </p>
 *
 */
@Configuration
public class CertStatusCache {
    /**
     * Every Redis read and write in this class goes through this injected client.
     */
    @Resource
    private RedisClusterClient redisClient;

    //证书状态key前缀
    public static final String CERT_STATUS_PREFIX = "ocs";
    //颁发者信息key前缀
    public static final String ISSUE_INFO_PREFIX = "oii";
    //证书吊销时间
    public static final String CERT_REVOKE_TIME = "crt";
    //证书到期时间
    public static final String CERT_AFTER_TIME = "cat";
    //证书吊销原因
    public static final String CERT_REVOKE_REASON = "crr";

    /**
     * 新增或更新用户证书
     * @param userCerts
     */
    public int addORUpdateUserCerts(List<Map<String,Object>> userCerts){
        if(null != userCerts && userCerts.size()>0){
            Map<String,String> item = null ;
            Map<String,Object> userCert = null ;
            // The time is taken once, so every certificate in the batch is measured against the
            // same instant.
            Long nowTime = System.currentTimeMillis() ;
            for(int i=0;i<userCerts.size();i++){
                userCert = userCerts.get(i);
                if(null != userCert) {
                    item = new HashMap<>();
                    // A missing "revokedTime", "revokedReason", "endTime" or "certSn" entry makes
                    // toString throw, which ends the loop; entries already written stay in Redis.
                    item.put(CERT_REVOKE_TIME, userCert.get("revokedTime").toString());
                    item.put(CERT_REVOKE_REASON, userCert.get("revokedReason").toString());
                    // endTime is read as epoch milliseconds, and a non-numeric value throws
                    // NumberFormatException.
                    Long endTime = Long.parseLong(userCert.get("endTime").toString());
                    item.put(CERT_AFTER_TIME, String.valueOf(endTime));
                    //存入Redis数据库，过期时间为证书剩余有效期
                    String certSn = userCert.get("certSn").toString();
                    // The time to live is the remaining validity in whole seconds. For example,
                    // endTime = nowTime + 90500 gives delTime 90500 and an expiry of 90 seconds.
                    Long delTime = endTime - nowTime;
                    // Certificates whose end time has passed are not written, and any entry
                    // already stored for them is left untouched.
                    if (delTime > 0) {
                        redisClient.hmset(CERT_STATUS_PREFIX + ":" + certSn, item);
                        // expire must follow hmset because Redis ignores EXPIRE on a missing key.
                        // A delTime under 1000 ms truncates to 0 seconds, and Redis deletes a key
                        // given a timeout of 0.
                        redisClient.expire(CERT_STATUS_PREFIX + ":" + certSn, (int) (delTime / 1000));
                    }
                }
            }
        }else{
            // Both branches return 1, so the return value does not report whether anything was
            // written.
            return 1 ;
        }

        return 1;
    }

    /**
     * 新增或更新颁发证书数据
     * @param issuerCerts
     */
    public int addORUpdateIssuerCerts(List<Map<String,Object>> issuerCerts){
        if(null != issuerCerts && issuerCerts.size()>0){
            Map<String,Object>  issuerCert = null ;
            for(int i=0;i<issuerCerts.size();i++){
                issuerCert = issuerCerts.get(i) ;
                if(null != issuerCert){
                    String issuerNameHash = issuerCert.get("issuerNameHash").toString();
                    String issuerKeyHash = issuerCert.get("issuerKeyHash").toString() ;
                    // Input maps must use the exact key "hashAlogrithm" as spelled here.
                    String hashAlgorithm = issuerCert.get("hashAlogrithm").toString() ;
                    // No expiry is set, and a later entry with the same name and key hashes
                    // overwrites the stored algorithm.
                    redisClient.set(ISSUE_INFO_PREFIX+":"+issuerNameHash+":"+issuerKeyHash,hashAlgorithm);
                }
            }
        }
        return 1 ;
    }

    /**
     * 获取指定用户证书的状态
     * @param certSn
     * @return
     */
    public Map<String, String> getCertStatusInfo(String certSn) {
        try {
            // A missing or expired key yields an empty map rather than null.
            return redisClient.hgetAll(CERT_STATUS_PREFIX+":"+certSn);
        }catch (Exception e){
            throw new RuntimeException("从缓存中获取证书状态信息异常",e);
        }
    }

    /**
     * 获取颁发该证书的信息
     * @param hashAlgorithm
     * @param issuerNameHash
     * @param issuerKeyHash
     * @return
     */
    public String getIssueInfo(String hashAlgorithm, String issuerNameHash, String issuerKeyHash) {
        try {
            // The hashAlgorithm argument is not part of the key. The stored algorithm is returned,
            // or null when no issuer entry exists.
            return redisClient.get(ISSUE_INFO_PREFIX + ":" + issuerNameHash + ":" + issuerKeyHash);
        }catch (Exception e){
            throw new RuntimeException("从缓存中获取证书状态信息异常",e);
        }
    }

    /**
     * 是否存在颁发证书信息
     * @param issuerNameHash
     * @param issuerKeyHash
     * @return
     */
    public boolean isExistIssuerInfo(String issuerNameHash, String issuerKeyHash) {
        try {
            return redisClient.exists(ISSUE_INFO_PREFIX + ":" + issuerNameHash + ":" + issuerKeyHash);
        }catch (Exception e){
            throw new RuntimeException("从缓存中获取证书状态信息异常",e);
        }
    }

    /**
     * 删除状态正常的证书
     * @param normalSnList
     */
    public void delUserCerts(List<String> normalSnList) {
        try{
            // A null list throws here, and the catch below rethrows it wrapped.
            if(!normalSnList.isEmpty()){
                String[] strings = new String[normalSnList.size()] ;
                for (int i=0;i<normalSnList.size();i++){
                    String certSn = normalSnList.get(i) ;
                    // Blank serials are skipped, so their array slots stay null. Each key is
                    // deleted with its own del call.
                    if(StringUtils.isNotBlank(certSn)) {
                        strings[i] = CERT_STATUS_PREFIX + ":" + normalSnList.get(i);
                        redisClient.del(strings[i]);
                    }
                }
            }
        }catch(Exception e){
            throw new RuntimeException("删除状态正常的证书异常",e);
        }
    }
}
