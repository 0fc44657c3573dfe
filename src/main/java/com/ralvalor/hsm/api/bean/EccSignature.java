/*
 * Serializable holder for an ECC signature as two byte arrays r and s, 64 bytes each by default.
 * Setters adopt the caller's arrays by reference, with no length check.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;

/**
 * ECC 签名值结构
 *
 */
public class EccSignature implements Serializable {

    private static final long serialVersionUID = 1L;

    /**签名 r 部分*/
    private byte[] r = new byte[64];
    /**签名 s 部分*/
    private byte[] s = new byte[64];

    public byte[] getR() {
        return r;
    }

    public void setR(byte[] r) {
        this.r = r;
    }

    public byte[] getS() {
        return s;
    }

    public void setS(byte[] s) {
        this.s = s;
    }
}
