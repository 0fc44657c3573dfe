/*
 * Contract that maps a Bouncy Castle OCSP CertificateID to that certificate's status.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;

public interface CertStatusQueryService {

    /**
     * 查询证书状态
     */
    CertificateStatus certStatusQuery(CertificateID certId);
}
