/*
 * Carries one X509Certificate so that a root certificate update can travel in the same
 * BaseIssueModel list as status items.
 */
package com.ralvalor.pki.ocsp.certmanager.service.model;

import java.security.cert.X509Certificate;

/**
 * 更新的根证书
 */
public class CertModel extends BaseIssueModel {

    private X509Certificate certificate;

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }
}
