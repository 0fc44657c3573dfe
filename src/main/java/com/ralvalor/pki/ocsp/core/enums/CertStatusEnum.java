/*
 * Status codes used in CA synchronization: REVOKED is 1 and FROZEN is 2.
 */
package com.ralvalor.pki.ocsp.core.enums;

/**
 * CA同步的证书状态
 */
public enum CertStatusEnum {

    REVOKED(1),
    FROZEN(2);

    public int value;

    CertStatusEnum(int value) {
        this.value = value;
    }
}
