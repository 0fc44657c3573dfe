/*
 * Contract for the two OCSP steps: decode the request bytes into an OCSPReq, then encode the
 * response to it.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import org.bouncycastle.cert.ocsp.OCSPReq;

public interface OcspResponseService {

    /**
     * 解析OCSP请求
     */
    OCSPReq buildOcspReq(byte[] ocspReqBytes);

    /**
     * 构造编码后的OCSP响应，ocspReqResult为RFC 6960响应状态
     */
    byte[] builOCSPResponse(OCSPReq ocspReq, int ocspReqResult);
}
