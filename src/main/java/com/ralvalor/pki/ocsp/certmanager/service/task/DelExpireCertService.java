/*
 * Contract for the task that cleans up expired certificates.
 */
package com.ralvalor.pki.ocsp.certmanager.service.task;

public interface DelExpireCertService {

    /**
     * 清理过期证书
     */
    void delExpireCertService();
}
