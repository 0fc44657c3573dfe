/*
 * Answers the OCSP status of one CertificateID taken from a request. It first makes sure CA hashes
 * exist for the request's digest OID, then hex-encodes the issuer name hash, issuer key hash and
 * serial number, and consults either the cache or the database depending on
 * Constants.IS_REDIS_CACHE. Both paths give the same three outcomes: unknown when the issuer
 * hashes match no known CA, good when the serial has no revocation record, and revoked with time
 * and reason otherwise.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import com.ralvalor.pki.ocsp.cache.CertStatusCache;
import com.ralvalor.pki.ocsp.cermanager.dao.CertStatusQueryDao;
import com.ralvalor.pki.ocsp.certmanager.dao.model.CertStatusEntity;
import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.core.enums.DigestObjectIdentifiers;
import com.ralvalor.pki.ocsp.core.exception.ServiceException;
import com.ralvalor.pki.ocsp.core.ocsp.util.DateTimeUtil;

import java.util.Map;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ocsp.RevokedInfo;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CertStatusQueryServiceImpl implements CertStatusQueryService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    private CertStatusQueryDao certStatusQueryDao;
    @Autowired
    private CertStatusCache certStatusCache;
    @Autowired
    private CaCertDigestService caCertDigestService;

    @Override
    public CertificateStatus certStatusQuery(CertificateID certId) {
        try {
            String digestOid = certId.getHashAlgOID().getId();
            //判断系统有无此摘要，若无则给系统添加算法的摘要
            if (!DigestObjectIdentifiers.DIGEST_COLLECTION.contains(digestOid)){
                caCertDigestService.updateCaCertDigest(digestOid);

            }
            byte[] issuerNameHash = certId.getIssuerNameHash();
            String issuerNameHashStr = Strings.fromByteArray(Hex.encode(issuerNameHash));
            byte[] issuerKeyHash = certId.getIssuerKeyHash();
            String issuerKeyHashStr = Strings.fromByteArray(Hex.encode(issuerKeyHash));
            // The serial becomes lowercase hex without leading zeros, for example 255 becomes
            // "ff". This is the key format used for revocation lookups.
            String certSn = certId.getSerialNumber().toString(16);
            if (Constants.IS_REDIS_CACHE){
                return certStatusCacheQuery(certSn,issuerNameHashStr,issuerKeyHashStr);
            }else {
                return certStatusDbQuery(certSn,issuerNameHashStr,issuerKeyHashStr);
            }
        } catch (Exception e) {
            // Any failure, including parse errors from the cache path, reaches the caller as a
            // ServiceException.
            throw new ServiceException("进行证书状态查询异常", e);
        }
    }


    /**
     * A serial under a known issuer that has no revocation row is reported good. Only an unmatched
     * issuer produces unknown.
     */
    public CertificateStatus certStatusDbQuery(String certSn, String issuerNameHash, String issuerKeyHash) {
        //先查IssuerInfo是否存在
        boolean flag = certStatusQueryDao.isExistIssuerInfo(issuerNameHash,issuerKeyHash);
        if (flag){
            CertStatusEntity entity = certStatusQueryDao.getCertStatusInfo(certSn);
            if (null == entity){
                logger.info("查询到证书sn："+certSn+"的状态为：正常");
                return CertificateStatus.GOOD;
            }
            ASN1GeneralizedTime revokeTime = new ASN1GeneralizedTime(entity.getRevokedTime());
            int reason = entity.getRevokedReason();
            // The stored integer reason is mapped through CRLReason.lookup, for example 1 becomes
            // keyCompromise.
            RevokedInfo info = new RevokedInfo(revokeTime, CRLReason.lookup(reason));
            logger.info("查询到证书sn："+certSn+"的状态为：撤销");
            return new RevokedStatus(info);
        }
        logger.info("查询到证书sn："+certSn+"的状态为：未知");
        return new UnknownStatus();
    }

    /**
     * Cache entries hold strings: the revocation time is an epoch long converted through
     * DateTimeUtil.longToDate, and the reason is a decimal integer. A missing or malformed field
     * throws a parse exception here.
     */
    public CertificateStatus certStatusCacheQuery(String certSn, String issuerNameHash, String issuerKeyHash) {
        boolean flag = certStatusCache.isExistIssuerInfo(issuerNameHash,issuerKeyHash);
        if (flag){
            Map<String,String> dataMap = certStatusCache.getCertStatusInfo(certSn);
            //从cache中未查到该对象代表，证书状态正常，未被撤销
            if (null == dataMap || dataMap.isEmpty()){
                logger.info("查询到证书sn："+certSn+"的状态为：正常");
                return CertificateStatus.GOOD;
            }
            //取出撤销的时间，和时间原因
            ASN1GeneralizedTime revokeTime = new ASN1GeneralizedTime(DateTimeUtil.longToDate(Long.parseLong(dataMap.get(CertStatusCache.CERT_REVOKE_TIME))));
            int reason = Integer.parseInt(dataMap.get(CertStatusCache.CERT_REVOKE_REASON));
            RevokedInfo info = new RevokedInfo(revokeTime, CRLReason.lookup(reason));
            logger.info("查询到证书sn："+certSn+"的状态为：撤销");
            return new RevokedStatus(info);
        }
        logger.info("查询到证书sn："+certSn+"的状态为：未知");
        return new UnknownStatus();
    }
}
