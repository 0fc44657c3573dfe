/*
 * Turns a signed basic response into a complete OCSP response; the four-argument overload just
 * forwards to the three-argument one.
 */
package com.ralvalor.pki.ocsp.issue;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;

/**
 * 按RFC 6960状态（0 成功，1 请求格式错误，2 内部错误）组装OCSP响应，状态为0时携带基本响应
 */
public class OCSPHenceRespBuilder {

    public OCSPResp build(int status, BasicOCSPResp basicOcspResp, int responserType) throws OCSPException {
        // Only status and basicOcspResp shape the result; any non-zero status drops the body, so
        // error responses carry no basic response.
        return new OCSPRespBuilder().build(status, OCSPRespBuilder.SUCCESSFUL == status ? basicOcspResp : null);
    }

    public OCSPResp build(int status, BasicOCSPResp basicOcspResp, OCSPReq ocspReq, int responserType) throws OCSPException {
        return build(status, basicOcspResp, responserType);
    }
}
