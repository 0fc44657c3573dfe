/*
 * Answers OCSP certificate-status queries over HTTP: the POST endpoint takes a DER request body
 * and picks a CA signing setup by the keyStr header, while the GET endpoint takes a Base64 request
 * in the URL path and uses the configured default CA. Both endpoints copy the chosen issuer
 * certificates, OCSP signing certificate and key material into static fields of Constants, then
 * call buildOcspResp, which parses the request and has OcspResponseService build the response. The
 * handled failures return an encoded OCSP error status rather than an HTTP error.
 */
package com.ralvalor.pki.ocsp.openapi.api;

import com.ralvalor.pki.ocsp.certmanager.service.certstatus.OcspResponseService;
import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.core.enums.EncryDeviceTypeEnum;
import com.ralvalor.pki.ocsp.init.ConfigUtils;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CertStatusController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Static, so one lock guards the static Constants fields across every request thread and every
     * controller instance.
     */
    private static final Object SIGNING_STATE_LOCK = new Object();

    @Autowired
    private OcspResponseService ocspResponseService;

    @Autowired
    private Environment environment;

    @RequestMapping(value = "/v1/cert/status", method = RequestMethod.POST, produces = {"application/ocsp-response"}, consumes = {"application/ocsp-request"})
    public byte[] certStatusQuery(@RequestBody byte[] ocspReqBytes , HttpServletRequest request, HttpServletResponse resp){
        // keyStr is the lookup key into Constants.CA_TO_OCSP_MAP; the other two headers only
        // choose the device type.
        String keyStr = request.getHeader("keyStr");
        String crytoType = request.getHeader("sdfCryptoType");
        String signAlg = request.getHeader("signAlgName");
        // Decides below whether entry 2 of the CA list is read as an HSM key index and password or
        // as a KeyPair.
        String sdfCrytoType;
        int cryptDeviceType;
        // Only an SM2 algorithm with the YUNHSM header (any case) selects the HSM device type;
        // every other combination, a missing header included, falls back to BC, the software type.
        if(null != signAlg && signAlg.contains("SM2") && "YUNHSM".equalsIgnoreCase(crytoType)){
            sdfCrytoType = "YUNHSM";
            cryptDeviceType = EncryDeviceTypeEnum.HSM.value;
        }else{
            sdfCrytoType = "BC";
            cryptDeviceType = EncryDeviceTypeEnum.SOFT.value;
        }
        // entries: 0 = issuer certs, 1 = OCSP signing cert, 2 = key index/password or key pair
        List<Object> caOcspList = keyStr == null ? null : Constants.CA_TO_OCSP_MAP.get(keyStr);
        // A missing keyStr header or an unmapped key gets the same error status,
        // MALFORMED_REQUEST, as an unparsable request.
        if(caOcspList == null){
            logger.error("未找到对应的CA签名配置：" + keyStr);
            return ocspResponseService.builOCSPResponse(null, OCSPRespBuilder.MALFORMED_REQUEST);
        }
        // Set only once a CA entry was found; the unmapped-key return above skips them.
        resp.setHeader("Content-Transfer-Encoding", "Binary");
        resp.setHeader("Content-Type", "application/ocsp-response");
        // The static signing fields are written and then read while the response is built, so both
        // steps share one lock; otherwise a concurrent request could swap the key or certificates
        // between them.
        synchronized (SIGNING_STATE_LOCK) {
            Constants.CRYPT_DEVICE_TYPE = cryptDeviceType;
            List<X509Certificate> caCerts = (List<X509Certificate>) caOcspList.get(0);
            Constants.ISSUERCERT = caCerts;
            Constants.OCSP_SIGN_CERT = (X509Certificate) caOcspList.get(1);
            // Entry 2 is then a String array of index and password, so {"3", "pw"} sets key index
            // 3 and password pw; a non-numeric index makes parseInt throw.
            if("YUNHSM".equalsIgnoreCase(sdfCrytoType)){
                String[] privateKey = (String[]) caOcspList.get(2);
                Constants.PRIVATE_KEY_INDEX = Integer.parseInt(privateKey[0]);
                Constants.PRIVATE_KEY_PASSWORD = privateKey[1];
            }else {
                // On the software path entry 2 must hold a KeyPair for this cast to succeed.
                Constants.SIGN_CERT_KEYPAIR = (KeyPair) caOcspList.get(2);
            }
            // Returned from inside the lock, so the response is built with exactly the values set
            // above.
            return buildOcspResp(ocspReqBytes);
        }
    }

    @RequestMapping(value = "/v1/cert/status/{ocsp}", method = RequestMethod.GET, produces = {"application/ocsp-response"},consumes = {"application/ocsp-request"})
    public byte[] certStatusQueryGET(@PathVariable("ocsp") String ocsprequest, HttpServletResponse resp){
        logger.debug("收到证书状态查询请求："+ocsprequest);
        byte[] ocspReqBytes = null;
        try {
            // Input that the Base64 decoder rejects is answered with MALFORMED_REQUEST before any
            // shared state is touched.
            ocspReqBytes = Base64.decode(ocsprequest);
        } catch (Exception e) {
            logger.error("ocsp请求Base64解码异常",e);
            return ocspResponseService.builOCSPResponse(null, OCSPRespBuilder.MALFORMED_REQUEST);
        }
        resp.setHeader("Content-Transfer-Encoding", "Binary");
        resp.setHeader("Content-Type", "application/ocsp-response");
        // A GET carries no keyStr or device headers, so it signs as started: the CA registered
        // under ocsp.key.str and the configured device type, whatever the last POST set.
        synchronized (SIGNING_STATE_LOCK) {
            List<Object> caOcspList = Constants.CA_TO_OCSP_MAP.get(ConfigUtils.getKeyStr(environment));
            Constants.CRYPT_DEVICE_TYPE = ConfigUtils.getCryptDeviceType(environment);
            Constants.ISSUERCERT = (List<X509Certificate>) caOcspList.get(0);
            Constants.OCSP_SIGN_CERT = (X509Certificate) caOcspList.get(1);
            // With no header to consult, the branch follows the runtime type of entry 2: a KeyPair
            // means software signing, anything else is read as an HSM index and password.
            if(caOcspList.get(2) instanceof KeyPair){
                Constants.SIGN_CERT_KEYPAIR = (KeyPair) caOcspList.get(2);
            }else {
                String[] privateKey = (String[]) caOcspList.get(2);
                Constants.PRIVATE_KEY_INDEX = Integer.parseInt(privateKey[0]);
                Constants.PRIVATE_KEY_PASSWORD = privateKey[1];
            }
            return buildOcspResp(ocspReqBytes);
        }
    }

    /**
     * Callers must hold SIGNING_STATE_LOCK with the Constants signing fields already set for the
     * chosen CA.
     */
    private byte[] buildOcspResp(byte[] ocspReqBytes){
        OCSPReq ocspReq = null;
        // Stays SUCCESSFUL only when parsing succeeds; on failure ocspReq remains null and
        // MALFORMED_REQUEST is passed on.
        int result = OCSPRespBuilder.SUCCESSFUL;
        try {
            logger.debug("收到证书状态查询请求："+Base64.toBase64String(ocspReqBytes));
            // Any exception while parsing, including bytes that are not a valid OCSP request, is
            // treated as a malformed request.
            ocspReq = ocspResponseService.buildOcspReq(ocspReqBytes);
        } catch (Exception e) {
            result = OCSPRespBuilder.MALFORMED_REQUEST;
            logger.error("解析ocsp请求结构体异常",e);
        }
        try {
            // On a parse failure this call gets a null request together with MALFORMED_REQUEST.
            byte[] ocspRespBytes = ocspResponseService.builOCSPResponse(ocspReq, result);
            logger.debug("返回证书状态查询结果："+Base64.toBase64String(ocspRespBytes));
            return ocspRespBytes;
        }catch(Exception e){
            e.printStackTrace();
            logger.error("ocsp证书状态查询异常",e);
            // internalError rather than an empty body
            return ocspResponseService.builOCSPResponse(null, OCSPRespBuilder.INTERNAL_ERROR);
        }
    }
}
