/*
 * Responder-ID formats, each tied to the integer code held in its public type field.
 */
package com.ralvalor.pki.ocsp.issue.bean;

/**
 * OCSP响应消息的响应者标识
 */
public enum ResponseIDEnum {

    /** 以OCSP签名证书的主题名称作为响应者标识 */
    OCSP_SIGN_CERT(1);

    public int type;

    ResponseIDEnum(int type) {
        this.type = type;
    }
}
