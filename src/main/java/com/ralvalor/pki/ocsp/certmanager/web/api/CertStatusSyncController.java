/*
 * Receives certificate status and root certificate pushes as signed PKIX issue requests and tests
 * CA-to-OCSP connectivity with a signature over a fixed string. The sync endpoint picks HSM or BC
 * software crypto from query parameters. It loads the CA chain, OCSP signing certificate and key
 * material for the caller's keyStr from Constants.CA_TO_OCSP_MAP into static Constants fields. It
 * then verifies the request signature, turns its payload into BaseIssueModel objects for
 * UpdateCertStatusService, and returns a signed Normal or Error response. The test endpoint tries
 * each CA certificate's public key in turn until one verifies the signature.
 */
package com.ralvalor.pki.ocsp.certmanager.web.api;

import com.ralvalor.pki.asn1.issue.CertStatus;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;
import com.ralvalor.pki.issue.PkixIssueReq;
import com.ralvalor.pki.issue.PkixIssueResp;
import com.ralvalor.pki.issue.PkixIssueRespBuilder;
import com.ralvalor.pki.issue.TBSIssueResponseStatus;
import com.ralvalor.pki.issue.TBSIssueType;
import com.ralvalor.pki.ocsp.certmanager.service.certstatus.UpdateCertStatusService;
import com.ralvalor.pki.ocsp.certmanager.service.model.BaseIssueModel;
import com.ralvalor.pki.ocsp.certmanager.service.model.CertId;
import com.ralvalor.pki.ocsp.certmanager.service.model.CertModel;
import com.ralvalor.pki.ocsp.certmanager.service.model.CertStatusModel;
import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.core.common.ErrorEnum;
import com.ralvalor.pki.ocsp.core.enums.EncryDeviceTypeEnum;
import com.ralvalor.pki.ocsp.core.ocsp.util.CalcIssuerIdHashUtil;
import com.ralvalor.pki.ocsp.hsm.crypt.manager.PkixIssueRespBuilderManager;
import com.ralvalor.pki.ocsp.hsm.crypt.manager.SignAndVerifyManager;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CertStatusSyncController {

    /**
     * Per-instance logger named after the runtime class.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private SignAndVerifyManager signAndVerifyManager;

    @Autowired
    private PkixIssueRespBuilderManager pkixIssueRespBuilderManager;

    @Autowired
    private UpdateCertStatusService updateCertStatusService;

    /**
     * Request and response bodies are raw DER-style byte arrays under the application/pkixissue
     * media type, not JSON.
     */
    @RequestMapping(value = "/certStatusSync", method = RequestMethod.POST, produces = "application/pkixissue", consumes = "application/pkixissue")
    public byte[] certStatusSync(@RequestBody byte[] issueReqEnc, HttpServletRequest request) {
        // These three values come from the query string or form fields, not from the signed body.
        String crytoType = request.getParameter("sdfCryptoType");
        String signAlg = request.getParameter("signAlgName");
        String sdfCrytoType;
        // HSM mode needs both conditions: signAlgName must contain "SM2" and sdfCryptoType must
        // equal YUNHSM ignoring case. For example, an RSA algorithm with sdfCryptoType=YUNHSM
        // still falls back to BC.
        if ((null != signAlg && signAlg.contains("SM2")) && ("YUNHSM".equalsIgnoreCase(crytoType))) {
            sdfCrytoType = "YUNHSM";
            // CRYPT_DEVICE_TYPE is a static field, so the choice made here is also seen by other
            // code that reads it after this call.
            Constants.CRYPT_DEVICE_TYPE = EncryDeviceTypeEnum.HSM.value;
        } else {
            sdfCrytoType = "BC";
            Constants.CRYPT_DEVICE_TYPE = EncryDeviceTypeEnum.SOFT.value;
        }
        String keyStr = request.getParameter("keyStr");
        logger.debug("收到证书状态同步请求[{}]", Base64.toBase64String(issueReqEnc));
        PkixIssueResp pkixIssueResp = null;
        PkixIssueReq pkixIssueReq = null;
        try {
            // A body that cannot be parsed makes the endpoint return null, so no PKIX response is
            // sent.
            pkixIssueReq = new PkixIssueReq(issueReqEnc);
        } catch (IOException e) {
            logger.error("pkixIssueReq转换错误，", e);
        }
        if(pkixIssueReq == null) {
            return null;
        }

        TBSIssueType tbsIssueType = null;
        List<BaseIssueModel> issueObjList = null;
        List<?> issueList = null;
        PkixIssueRespBuilder respBuilder = null;
        // keyStr must name an entry in CA_TO_OCSP_MAP. Index 0 holds the CA chain, index 1 the
        // OCSP signing certificate, and index 2 the signing key material.
        List<Object> caOcspList = Constants.CA_TO_OCSP_MAP.get(keyStr);
        List<X509Certificate> caCerts = (List<X509Certificate>)caOcspList.get(0);
        /**
         * 存放ca链证书
         */
        Constants.ISSUERCERT = caCerts;
        Constants.OCSP_SIGN_CERT = (X509Certificate) caOcspList.get(1);
        //根据加密机类型放到对应的全局变量
        if("YUNHSM".equalsIgnoreCase(sdfCrytoType)) {
            // In HSM mode, index 2 is a String array: element 0 is the parsed key index and
            // element 1 is its password. In BC mode it is a KeyPair.
            String [] privateKey = (String[])caOcspList.get(2);
            Constants.PRIVATE_KEY_INDEX = Integer.parseInt(privateKey[0]);
            Constants.PRIVATE_KEY_PASSWORD = privateKey[1];
        } else {
            Constants.SIGN_CERT_KEYPAIR = (KeyPair)caOcspList.get(2);
        }

        try {
            // The response builder is made before signature checking so that a failed check can
            // still return a signed Error response.
            respBuilder = pkixIssueRespBuilderManager.builderPkixIssueRespBuilder(caOcspList, sdfCrytoType);
            boolean signVerfyFlag = signAndVerifyManager.verifyPkixIssueSign(caCerts, pkixIssueReq, sdfCrytoType);
            if (!signVerfyFlag) {
                logger.error("pkixIssueReq 验签失败");
                // A signature that does not verify yields an encoded Error response. Any exception
                // in building or verifying yields null instead.
                return pkixIssueRespBuild(pkixIssueReq, TBSIssueResponseStatus.Error, respBuilder,caOcspList).getEncoded();
            }
        } catch (Exception e) {
            logger.error("pkixIssueReq 验签异常，", e);
            return null;
        }

        try {
            // Only the two supported issue types reach the model conversion step; any other type
            // is answered at once with Error.
            tbsIssueType = pkixIssueReq.getTBSIssueType();
            if (TBSIssueType.SEND_CERTIFICATE_STATUS.equals(tbsIssueType)) {
                issueList = pkixIssueReq.getCertStatusList();
            } else if (TBSIssueType.UPDATE_ROOT_CERTIFICATE.equals(tbsIssueType)) {
                issueList = pkixIssueReq.getCertificateList();
            } else {
                logger.error("IssueType 类型不匹配[{}]", tbsIssueType);
                return pkixIssueRespBuild(pkixIssueReq, TBSIssueResponseStatus.Error, respBuilder,caOcspList).getEncoded();
            }
        } catch (Exception e) {
            // After a parse failure the method goes on with whatever tbsIssueType and issueList
            // were already set. A null type then becomes status 1, an Error response.
            logger.error("PkixIssueReq 解析错误", e);
        }

        issueObjList = buildBaseIssueModel(tbsIssueType, issueList);
        // The service signals success with 0; any other return value, or a missing issue type,
        // maps to an Error response.
        int issuestats = null == tbsIssueType ? 1 : updateCertStatusService.updateCertStatus(tbsIssueType.getType(), issueObjList);
        if (issuestats == 0) {
            pkixIssueResp = pkixIssueRespBuild(pkixIssueReq, TBSIssueResponseStatus.Normal, respBuilder,caOcspList);
        } else {
            pkixIssueResp = pkixIssueRespBuild(pkixIssueReq, TBSIssueResponseStatus.Error, respBuilder,caOcspList);
        }
        byte[] encoded = null;
        try {
            // A failure in encoding is logged and the method returns null, just as for a parse
            // failure.
            encoded = pkixIssueResp.getEncoded();
        } catch (Exception e) {
            logger.error("PkixIssueResp 解码错误", e);
        }
        return encoded;
    }


    /**
     * Returns null for a null or empty list, and also when any status entry has a bad time. For an
     * unmatched issue type it returns an empty list.
     */
    private List<BaseIssueModel> buildBaseIssueModel(TBSIssueType issueType, List<?> issueList) {
        List<BaseIssueModel> issueObjList = new ArrayList<BaseIssueModel>();
        if (issueList == null || issueList.isEmpty()) {
            return null;
        }
        if (TBSIssueType.SEND_CERTIFICATE_STATUS.equals(issueType)) {
            for (Object issue : issueList) {
                CertStatusModel certStatusModel = new CertStatusModel();
                // Each element is cast to the type its issue type implies; a list of another type
                // would throw ClassCastException here.
                CertStatus certsts = (CertStatus)issue;
                CertId certId = getCertId(certsts.getCertId());
                certStatusModel.setCertId(certId);
                try {
                    certStatusModel.setBeforTime(certsts.getBeforeTime().getDate());
                    certStatusModel.setEndTime(certsts.getEndTime().getDate());
                    certStatusModel.setStatusTime(certsts.getStatusTime().getDate());
                } catch (ParseException e) {
                    logger.error("时间格式转换错误，", e);
                    return null;
                }
                certStatusModel.setCertStatus(certsts.getStatus().getValue().intValue());
                // Status and reason code are ASN.1 enumerated values narrowed to int for the
                // model.
                certStatusModel.setStatusReasonCode(certsts.getStatusReasonRode().getValue().intValue());
                issueObjList.add(certStatusModel);
            }
        } else if (TBSIssueType.UPDATE_ROOT_CERTIFICATE.equals(issueType)) {
            for (Object issue : issueList) {
                CertModel certModel = new CertModel();
                X509Certificate cert = (X509Certificate)issue;
                certModel.setCertificate(cert);
                issueObjList.add(certModel);
            }
        }
        return issueObjList;
    }


    /**
     * Returns null for a null CertID. Otherwise it copies the hash algorithm as a dotted OID
     * string and both issuer hashes as lowercase hex.
     */
    private CertId getCertId(CertID certID) {
        CertId certId = null;
        if (certID != null) {
            certId = new CertId();
            certId.setHashAlogorithm(certID.getHashAlgorithm().getAlgorithm().getId());
            String issuerNameHash = Strings.fromByteArray(Hex.encode(certID.getIssuerNameHash().getOctets()));
            String issuerPubkeyHash = Strings.fromByteArray(Hex.encode(certID.getIssuerKeyHash().getOctets()));
            certId.setIssuerNameHash(issuerNameHash);
            certId.setIssuerPubkeyHash(issuerPubkeyHash);
            ASN1ObjectIdentifier hashAlgorithm = certID.getHashAlgorithm().getAlgorithm();
            // The issuer ID hash is derived from the OID plus the two hex strings already
            // computed, so it depends on the same lowercase encoding.
            certId.setIssuerIdHash(CalcIssuerIdHashUtil.calcIssuerIdHash(hashAlgorithm, issuerNameHash, issuerPubkeyHash));
            // The serial number is stored as lowercase hex without leading zeros, so serial 255
            // becomes "ff" and 4096 becomes "1000".
            certId.setCertSn(certID.getSerialNumber().getValue().toString(16));
        }
        return certId;
    }

    /**
     * Takes the signature algorithm name from the global OCSP_SIGN_CERT, so the result depends on
     * the last value written there. Returns null if building fails.
     */
    private PkixIssueResp pkixIssueRespBuild(PkixIssueReq pkixIssueReq, TBSIssueResponseStatus respStat,
            PkixIssueRespBuilder respBuilder) {
        PkixIssueResp pkixissueResp = null;
        try {
            pkixissueResp = respBuilder.build(pkixIssueReq, respStat, Constants.OCSP_SIGN_CERT.getSigAlgName());
        } catch (Exception e) {
            logger.error("pkixissueResp 构造错误，", e);
        }
        return pkixissueResp;
    }

    /**
     * Passes the OCSP signing certificate from index 1 of the per-keyStr list, not the global
     * copy, and returns null if building fails.
     */
    private PkixIssueResp pkixIssueRespBuild(PkixIssueReq pkixIssueReq, TBSIssueResponseStatus respStat,
                                             PkixIssueRespBuilder respBuilder, List<Object> caOcspList) {
        PkixIssueResp pkixissueResp = null;
        try {
            pkixissueResp = respBuilder.build(pkixIssueReq, respStat, (X509Certificate)caOcspList.get(1));
        } catch (Exception e) {
            logger.error("pkixissueResp 构造错误，", e);
        }
        return pkixissueResp;
    }

    /**
     * Only sign is marked required. The other simple parameters are bound from request parameters
     * of the same name.
     */
    @RequestMapping(value = "/test", method = RequestMethod.GET)
    public Object caConnectTest(@RequestParam String sign, String sdfCryptoType, String keyStr, HttpServletResponse resp) {
        try {
            // A keyStr missing from the map, a bad signature format or an unsupported algorithm
            // all end in the catch block as OCSP_INTERNAL_EXCEPTION.
            List<Object> caOcspList = Constants.CA_TO_OCSP_MAP.get(keyStr);
            List<X509Certificate> caCerts = (List<X509Certificate>)caOcspList.get(0);
            // Form-style URL decoding turns a literal '+' in Base64 into a space; this puts it
            // back before verification.
            sign = sign.replace(" ", "+");
            boolean flag = verifyTestSign(sign, sdfCryptoType, caCerts);
            if(!flag) {
                logger.error("测试OCSP连通验签失败");
                return ErrorEnum.SIGN_VERIFY_FAIL.resp(resp);
            }
            logger.info("测试OCSP连通验签通过");
        } catch (Exception e) {
            logger.error("测试OCSP连通出现异常");
            return ErrorEnum.OCSP_INTERNAL_EXCEPTION.resp(resp);
        }
        logger.info("测试OCSP连通性通过");
        // A successful check returns no body, while failures return the ErrorEnum response.
        return null;
    }

    /**
     * 验签函数
     * @param sign 签名因子
     * @param sdfCryptoType 加密机类型
     * @param caCerts 证书
     */
    private boolean verifyTestSign(String sign, String sdfCryptoType, List<X509Certificate> caCerts) throws Exception {
        // The BC path uses the first CA certificate's algorithm name for every key in the chain;
        // the SDF path reads each certificate's own name.
        String sigAlgName = caCerts.get(0).getSigAlgName();
        // The signed data is always the fixed text "OCSP", so a caller proves key possession, not
        // the content of a message.
        String sourceData = "OCSP";
        if ("BC".equalsIgnoreCase(sdfCryptoType)) {
            logger.debug("使用BC进行验签");
            return verifySignatureByBC(caCerts, sigAlgName, sourceData, sign);
        } else {
            logger.debug("使用HSM进行验签");
            return verifySignatureBySdf(caCerts, SdfCryptoType.YUNHSM, sourceData, sign);
        }
    }



    /**
     * 使用签名算法和公钥验证签名
     *
     * @param issueCerts  验签证书
     * @param sigAlgName  验签算法
     * @param sourceData  验证源
     * @param sign        签名因子
     * @return 是否验证成功
     * @throws Exception 不支持的签名算法
     */
    public boolean verifySignatureByBC(List<X509Certificate> issueCerts, String sigAlgName, String sourceData,String sign) throws Exception {
        // Tries keys in chain order and returns true at the first match. An empty list gives
        // false, and an unsupported algorithm throws on the first try.
        for (int i = 0; i < issueCerts.size(); i++) {
            boolean flag = verifySignatureByBC(issueCerts.get(i).getPublicKey(), sigAlgName, sourceData ,sign);
            if (flag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same first-match search as the BC variant, but each certificate supplies its own signature
     * algorithm.
     */
    public boolean verifySignatureBySdf(List<X509Certificate> certificates, SdfCryptoType sdfCryptoType, String sourceData, String sign) throws Exception{
        for (int i = 0; i < certificates.size(); i++) {
            boolean flag = verifySignatureBySdf(certificates.get(i).getPublicKey(), certificates.get(i).getSigAlgName(), sdfCryptoType, sourceData, sign);
            if(flag) {
                return true;
            }
        }
        return false;
    }

    /**
     * 使用sdf进行验签
     * @param sigAlgName  签名算法
     */
    private boolean verifySignatureBySdf(PublicKey key, String sigAlgName, SdfCryptoType sdfCryptoType, String sourceData, String sign) throws Exception{
        logger.debug("通过"+sdfCryptoType.name()+"进行验签");
        // The source is Base64-encoded because the helper verifiers take Base64 data alongside the
        // Base64 signature. The default charset is used, which keeps the ASCII "OCSP" unchanged.
        String base64Source = Base64.toBase64String(sourceData.getBytes());
        // Algorithm names are matched ignoring case against SM3withSM2, SHA1 or SHA256 with RSA,
        // and SHA256 with ECDSA. Only the SM2 branch uses the passed device type.
        if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
             return GMSSLSM2SignUtils.verifyBySdf(sdfCryptoType, key, base64Source, sign);
        } else if(sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName()) || sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName())) {
            return GMSSLRSASignUtils.verifyByYunHsm(sigAlgName, key, base64Source, sign);
        }else if(sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName()))  {
            return GMSSLECSignUtils.verifyByYunHsm(key, base64Source, sign, sigAlgName);
        } else {
            logger.error("暂未未找到"+sigAlgName+"类型验签方式");
            // Any other algorithm is an error rather than a false result, so the caller reports an
            // internal exception instead of a signature failure.
            throw new Exception("can't get verify sign with " + sigAlgName + " type");
        }

    }

    /**
     * 使用BC验签
     */
    private boolean verifySignatureByBC(PublicKey key, String sigAlgName, String sourceData,String sign) throws Exception{
        logger.debug("通过BC进行验签");
        String base64Source = Base64.toBase64String(sourceData.getBytes());
        if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            return GMSSLSM2SignUtils.verifyByBC(key, base64Source, sign);
        } else if(sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName()) || sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName())) {
            return GMSSLRSASignUtils.verifyByBC(sigAlgName, key, base64Source, sign);
        }else if(sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())) {
            // The generic BC verifier works on raw bytes, so both the source and the signature are
            // Base64-decoded first.
            return GMSSLBCSignUtils.verifySignature(sigAlgName, key, GMSSLByteArrayUtils.base64Decode(base64Source), GMSSLByteArrayUtils.base64Decode(sign));
        }else {
            logger.error("暂未未找到"+sigAlgName+"类型验签方式");
            // As in the SDF variant, an unknown algorithm throws instead of returning false.
            throw new Exception("can't get verify sign with " + sigAlgName + " type");
        }

    }

}
