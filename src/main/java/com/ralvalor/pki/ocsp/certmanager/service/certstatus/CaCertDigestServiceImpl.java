/*
 * Computes, for each issuing CA certificate in Constants.ISSUERCERT, the OCSP issuer name hash,
 * issuer key hash and a combined issuer ID hash under one or more digest algorithm OIDs. The
 * resulting rows go either to the Redis-backed CertStatusCache or through CaCertQueryDao, chosen
 * by Constants.IS_REDIS_CACHE. addOrUpdateCaCertDigest reconciles the OIDs in the static
 * DigestObjectIdentifiers.DIGEST_COLLECTION with those already stored and computes only the
 * missing ones. updateCaCertDigest adds one OID on demand when a request uses an algorithm not yet
 * known. DIGEST_COLLECTION is shared state: both methods read and change it.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import com.ralvalor.pki.gmssl.operator.GMSSLDigestCalculatorProvider;
import com.ralvalor.pki.ocsp.cache.CertStatusCache;
import com.ralvalor.pki.ocsp.cermanager.dao.CaCertQueryDao;
import com.ralvalor.pki.ocsp.cermanager.dao.UpdateCertStatusDao;
import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.core.enums.DigestObjectIdentifiers;
import com.ralvalor.pki.ocsp.core.exception.ServiceException;
import com.ralvalor.pki.ocsp.core.ocsp.util.CalcIssuerIdHashUtil;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 更新数据库中ca证书摘要算法
 */
@Service
public class CaCertDigestServiceImpl implements CaCertDigestService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private CertStatusCache certStatusCache;
    @Autowired
    private UpdateCertStatusDao updateCertStatusDao;
    @Autowired
    private CaCertQueryDao caCertQueryDao;

    /**
     * Builds one map per (CA, OID) pair, so 2 CAs and 3 OIDs give 6 maps written in a single
     * batch. Writing happens only after the loop, so a failure on any pair throws a
     * ServiceException before anything is stored.
     */
    public void computeCaCertDigest(List<String> digestList) {
        try{
            List<X509Certificate> caList = Constants.ISSUERCERT;
            List<Map<String,Object>> issuerCertList = new ArrayList<>();
            //循环逐个CA证书添加摘要
            for (int i = 0;i < caList.size();i++){
                X509Certificate issueCert = caList.get(i);
                issuerCertList.addAll(buildIssuerCertList(issueCert,digestList));
            }
            // The same flag also selects the lookup path in CertStatusQueryServiceImpl, so rows
            // must land in the store that queries read.
            if (Constants.IS_REDIS_CACHE){
                certStatusCache.addORUpdateIssuerCerts(issuerCertList);
            }else {
                caCertQueryDao.addCaCertDigest(issuerCertList);
            }
        }catch (Exception e){
            throw new ServiceException("计算CA证书摘要并添加数据库异常",e);
        }
    }

    /**
     * On success the OID is appended to DIGEST_COLLECTION, so later requests with that algorithm
     * skip recomputing. On any exception, such as an OID string that cannot be parsed or a digest
     * the provider cannot supply, it only logs and returns the collection without adding the OID.
     */
    @Override
    public List<String> updateCaCertDigest(String digestOid) {
        try{
            List<X509Certificate> caList = Constants.ISSUERCERT;
            List<Map<String,Object>> issuerCertList = new ArrayList<>();
            //循环逐个CA证书添加摘要
            for (int i = 0;i < caList.size();i++){
                X509Certificate issueCert = caList.get(i);
                Map<String,Object> map = buildIssuerCertMap(issueCert,digestOid);
                issuerCertList.add(map);
            }
            if (Constants.IS_REDIS_CACHE){
                certStatusCache.addORUpdateIssuerCerts(issuerCertList);
            }else {
                caCertQueryDao.addCaCertDigest(issuerCertList);
            }
            DigestObjectIdentifiers.DIGEST_COLLECTION.add(digestOid);
            return DigestObjectIdentifiers.DIGEST_COLLECTION;
        }catch (Exception e){
            e.printStackTrace();
            logger.error("不支持的摘要算法："+digestOid);
        }
        return DigestObjectIdentifiers.DIGEST_COLLECTION;
    }

    /**
     * On the Redis path every OID in the collection is recomputed. On the database path only OIDs
     * not yet stored are computed. For example, stored [A, B] and collection [A, B, C]: A and B
     * are removed from the collection, leaving [C]; C is computed, and [A, B, C] is returned.
     * Afterwards DIGEST_COLLECTION holds only [C].
     */
    public List<String> addOrUpdateCaCertDigest(){
        logger.info("检测系统支持的hash算法");
        try {
            if (Constants.IS_REDIS_CACHE){
                computeCaCertDigest(DigestObjectIdentifiers.DIGEST_COLLECTION);
                return DigestObjectIdentifiers.DIGEST_COLLECTION;
            }else {
                List<String> digestAlg = caCertQueryDao.queryCaDigestAlg();
                if (null == digestAlg || digestAlg.isEmpty()){
                    //若为空则说明还未添加，给库里添加CA证书集合支持摘要算法
                    computeCaCertDigest(DigestObjectIdentifiers.DIGEST_COLLECTION);
                    return DigestObjectIdentifiers.DIGEST_COLLECTION;
                }else {
                    //若有不为空，则查询和摘要算法集合对比，把缺少的添加进去
                    for (int i = 0;i < digestAlg.size();i++){
                        // Stored values are trimmed before comparison, so padded column values
                        // still match the collection entries.
                        String oid = digestAlg.get(i).trim();
                        if (DigestObjectIdentifiers.DIGEST_COLLECTION.contains(oid)){
                            DigestObjectIdentifiers.DIGEST_COLLECTION.remove(oid);
                        }
                    }
                    if (!DigestObjectIdentifiers.DIGEST_COLLECTION.isEmpty()){
                        computeCaCertDigest(DigestObjectIdentifiers.DIGEST_COLLECTION);
                        digestAlg.addAll(DigestObjectIdentifiers.DIGEST_COLLECTION);
                    }
                    return digestAlg;
                }

            }
        }catch (Exception e){
           // Any failure, including a ServiceException from computeCaCertDigest, is rethrown as a
           // new ServiceException.
           throw new ServiceException("添加或更新CA摘要算法异常");
        }
    }

    /**
     * 构造单个证书对象摘要集合
     */
    private Map<String, Object> buildIssuerCertMap(X509Certificate issueCert, String digestOid) throws Exception {
        // The OID string must be dotted-decimal; ASN1ObjectIdentifier rejects other forms, and the
        // provider throws if it has no digest for that OID.
        AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOid));
        DigestCalculator digestCalculator = new GMSSLDigestCalculatorProvider().get(algorithmIdentifier);
        // The CA certificate is passed as the issuer. BouncyCastle's CertificateID hashes its
        // subject name and public key, so these hashes match the CertID of any certificate this CA
        // signed. The serial number passed here is the CA's own and is not stored.
        CertificateID certId = new CertificateID(digestCalculator, new X509CertificateHolder(issueCert.getEncoded()), issueCert.getSerialNumber());
        byte[] issuerNameHash = certId.getIssuerNameHash();
        // Hex.encode yields lowercase hex. This is the same form CertStatusQueryServiceImpl builds
        // from request hashes, so lookups compare like with like.
        String issuerNameHashStr = Strings.fromByteArray(Hex.encode(issuerNameHash));
        byte[] issuerKeyHash = certId.getIssuerKeyHash();
        String issuerKeyHashStr = Strings.fromByteArray(Hex.encode(issuerKeyHash));
        Map<String,Object> map = new HashMap<>();
        map.put("hashAlogrithm",certId.getHashAlgOID().getId());
        map.put("issuerNameHash",issuerNameHashStr);
        map.put("issuerKeyHash",issuerKeyHashStr);
        map.put("issuerIdHash",CalcIssuerIdHashUtil.calcIssuerIdHash(algorithmIdentifier.getAlgorithm(),issuerNameHashStr,issuerKeyHashStr));
        return map;
    }

    /**
     *构造CA证书对象摘要集合
     */
    private List<Map<String, Object>> buildIssuerCertList(X509Certificate issueCert) throws Exception {
        List<String> digestList = DigestObjectIdentifiers.DIGEST_COLLECTION;
        List<Map<String,Object>> result = new ArrayList<>();
        for (String oid : digestList){
            result.add(buildIssuerCertMap(issueCert,oid));
        }
        return result;
    }

    /**
     * 构造单个CA集合对应digestalgorithm
     */
    private List<Map<String,Object>> buildIssuerCertList(X509Certificate issueCert,List<String> digestList) throws Exception {
        List<Map<String,Object>> result = new ArrayList<>();
        for (String oid : digestList){
            result.add(buildIssuerCertMap(issueCert,oid));
        }
        return result;
    }
}
