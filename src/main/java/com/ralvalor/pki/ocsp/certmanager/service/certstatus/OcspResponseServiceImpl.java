/*
 * Turns DER-encoded OCSP request bytes into an encoded OCSP response. buildOcspReq parses the
 * bytes, and builOCSPResponse drives the rest. When the caller's result code is SUCCESSFUL, a
 * BasicOCSPRespBuilder keyed by the signing certificate's subject name collects one single
 * response per request entry through buildCertStatus. signOcspResp then signs it with the
 * ContentSigner from PkixIssueRespBuilderManager, attaching Constants.OCSP_SIGN_CERT as a
 * one-element chain, and OCSPHenceRespBuilder wraps the result. A failure while building or
 * signing downgrades the code to INTERNAL_ERROR instead of throwing, so the client still gets an
 * error response with no basic body. Any non-successful code from the caller passes straight
 * through the same way.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.hsm.crypt.manager.PkixIssueRespBuilderManager;
import com.ralvalor.pki.ocsp.issue.OCSPHenceRespBuilder;

import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPRequest;
import org.bouncycastle.asn1.ocsp.Request;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.operator.ContentSigner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OcspResponseServiceImpl implements OcspResponseService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private PkixIssueRespBuilderManager pkixIssueRespBuilderManager;
    @Autowired
    private CertStatusQueryService certStatusQueryService;

    /**
     * Malformed bytes surface as a RuntimeException wrapping the parse failure.
     */
    public OCSPReq buildOcspReq(byte[] ocspReqBytes) {
        try {
            return new OCSPReq(ocspReqBytes);
        } catch (Exception e) {
            throw new RuntimeException("ocsp请求结构体构造异常", e);
        }
    }

    /**
     * Returns the DER encoding of the outer OCSPResp.
     */
    public byte[] builOCSPResponse(OCSPReq ocspReq,int ocspReqResult) {
        try {
            OCSPResp ocspResp = buildOCSPResp(ocspReq,ocspReqResult);
            return ocspResp.getEncoded();
        } catch (Exception e) {
            throw new RuntimeException("构造OCSP Response结构体异常");
        }
    }

    /**
     * ocspReqResult is the caller's verdict on the request; the original comment marks it as the
     * signature check. When it is not SUCCESSFUL, respGen stays null. signOcspResp only uses
     * respGen under SUCCESSFUL, and a failure here switches the code to INTERNAL_ERROR, so a null
     * builder is never built.
     */
    private OCSPResp buildOCSPResp(OCSPReq ocspReq,int ocspReqResult) {
        BasicOCSPRespBuilder respGen  = null;
        X509Certificate ocspCert = Constants.OCSP_SIGN_CERT;
        //验签是否通过
        if (OCSPRespBuilder.SUCCESSFUL == ocspReqResult){
            try {
                // The responder is identified by name: the subject DN string of the signing
                // certificate is parsed back into an X500Name.
                RespID responderID = new RespID(new X500Name(ocspCert.getSubjectDN().getName()));
                respGen = new BasicOCSPRespBuilder(responderID);
                respGen = buildCertStatus(ocspReq,respGen);
            } catch (Exception e) {
                ocspReqResult = OCSPRespBuilder.INTERNAL_ERROR;
                e.printStackTrace();
                logger.error("获取ContentSignerc异常", e);
            }
        }
        return signOcspResp(ocspReqResult,respGen,ocspReq);
    }

    /**
     * @MethodName: buildCertStatus
     * @Description: 将证书的状态加入respGen
     * @Param: [ocspReq, respGen]
     * @Return: org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder
     */
    public BasicOCSPRespBuilder buildCertStatus(OCSPReq ocspReq, BasicOCSPRespBuilder respGen) {
        // The request is re-encoded and parsed as the ASN.1 OCSPRequest so the raw request list
        // can be walked. Each entry's CertID is looked up and added with thisUpdate set to now. An
        // exception from any entry aborts the whole builder, and buildOCSPResp turns that into
        // INTERNAL_ERROR.
        try {
            byte[] encoded = ocspReq.getEncoded();
            OCSPRequest ocspRequest = OCSPRequest.getInstance(encoded);
            ASN1Sequence requestList = ocspRequest.getTbsRequest().getRequestList();
            Request request;
            for (int i = 0; i < requestList.size(); i++) {
                // 此处获取到的实际request对象是org.bouncycastle.asn1.ocsp.Request类型
                request = Request.getInstance(requestList.getObjectAt(i));
                //从ocsp请求中获取证书ID（摘要算法、签发者名称摘要、签发者公钥摘要、序列号）
                CertID reqCertID = request.getReqCert();
                CertificateID certificateId = new CertificateID(reqCertID);
                CertificateStatus status  = certStatusQueryService.certStatusQuery(certificateId);
                //获取Extensions，nonce为可选扩展
                Extension extension =  ocspReq.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
                // Echoes the request nonce in the response extensions. The call repeats on every
                // iteration with the same value, so the response carries one nonce however many
                // entries there are.
                if (extension != null) {
                    respGen.setResponseExtensions(new Extensions(extension));
                }
                // 组装证书状态，不设nextUpdate：随时可取得更新的状态
                respGen.addResponse(certificateId, status, new Date(), (Date) null);
            }
            return  respGen;
        } catch (Exception e) {
            throw new RuntimeException("进行返回证书状态结构体构造异常", e);
        }

    }


    /**
     * Signs over the collected responses with producedAt set to now, and sends only the signing
     * certificate as the chain. A signer or build failure becomes INTERNAL_ERROR, and the request
     * is passed on to the request-aware OCSPHenceRespBuilder build.
     */
    public OCSPResp signOcspResp(int result,BasicOCSPRespBuilder basicOcspRespGen, OCSPReq ocspReq){
        ContentSigner contentSigner = null;
        BasicOCSPResp basicOcspResp= null;
        //验签是否通过
        if (OCSPRespBuilder.SUCCESSFUL == result){
            try {
                contentSigner = pkixIssueRespBuilderManager.buildContentSigner();
                JcaX509CertificateHolder holder = new JcaX509CertificateHolder(Constants.OCSP_SIGN_CERT);
                X509CertificateHolder[] chain = new X509CertificateHolder[1];
                chain[0] = holder;
                basicOcspResp = basicOcspRespGen.build(contentSigner, chain, new Date());
            } catch (Exception e) {
                result = OCSPRespBuilder.INTERNAL_ERROR;
                logger.error("获取ContentSignerc异常", e);
            }
        }
        return buildOcspResp(result,basicOcspResp,ocspReq);
    }

    /**
     * Runs the same signing steps as the three-argument form but wraps the result with the
     * request-less build.
     */
    public OCSPResp signOcspResp(int result, BasicOCSPRespBuilder respGen) {
        ContentSigner contentSigner = null;
        BasicOCSPResp basicOcspResp = null;
        //验签是否通过
        if (OCSPRespBuilder.SUCCESSFUL == result) {
            try {
                contentSigner = pkixIssueRespBuilderManager.buildContentSigner();
                JcaX509CertificateHolder holder = new JcaX509CertificateHolder(Constants.OCSP_SIGN_CERT);
                X509CertificateHolder[] chain = new X509CertificateHolder[1];
                chain[0] = holder;
                basicOcspResp = respGen.build(contentSigner, chain, new Date());
            } catch (Exception e) {
                result = OCSPRespBuilder.INTERNAL_ERROR;
                logger.error("获取ContentSignerc异常", e);
            }
        }
        return buildOcspResp(result, basicOcspResp);
    }

    /**
     * For any non-successful code the basic response is dropped and null is passed, since OCSP
     * error responses carry no response bytes.
     */
    public OCSPResp buildOcspResp(int result, BasicOCSPResp basicOcspResp){
        try {
            //填充Response
            OCSPHenceRespBuilder rGen = new OCSPHenceRespBuilder();
            if (OCSPRespBuilder.SUCCESSFUL == result){
                return rGen.build(result, basicOcspResp, Constants.RESPONSE_RESPONSER_TYPE);
            }
            return rGen.build(result, null, Constants.RESPONSE_RESPONSER_TYPE);
        } catch (Exception e) {
                throw new RuntimeException("组装ocsp返回结构体失败",e);
        }
    }

    /**
     * Matches the two-argument form, but also hands the original request to OCSPHenceRespBuilder
     * for both successful and error responses.
     */
    public OCSPResp buildOcspResp(int result, BasicOCSPResp basicOcspResp, OCSPReq ocspReq) {
        try {
            //填充Response
            OCSPHenceRespBuilder rGen = new OCSPHenceRespBuilder();
            if (OCSPRespBuilder.SUCCESSFUL == result){
                return rGen.build(result, basicOcspResp,ocspReq, Constants.RESPONSE_RESPONSER_TYPE);
            }
            return rGen.build(result, null,ocspReq, Constants.RESPONSE_RESPONSER_TYPE);
        } catch (Exception e) {
            throw new RuntimeException("组装ocsp返回结构体失败",e);
        }
    }
}
