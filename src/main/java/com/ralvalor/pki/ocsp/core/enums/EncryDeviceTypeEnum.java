/*
 * Device type codes matching Constants.CRYPT_DEVICE_TYPE: HSM is 1 and SOFT is 2.
 */
package com.ralvalor.pki.ocsp.core.enums;

/**
 * 加密设备类型
 */
public enum EncryDeviceTypeEnum {

    HSM(1),
    SOFT(2);

    public int value;

    EncryDeviceTypeEnum(int value) {
        this.value = value;
    }
}
