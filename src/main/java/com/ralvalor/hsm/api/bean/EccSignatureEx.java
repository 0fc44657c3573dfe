/*
 * Serializable holder for an extended ECC signature, like EccSignature but with 128-byte default r
 * and s buffers, which setters replace by reference.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;

/**
 * ECC 扩展签名值结构
 *
 */
public class EccSignatureEx implements Serializable {

    private static final long serialVersionUID = 1L;

    /**签名 r 部分*/
    private byte[] r = new byte[128];
    /**签名 s 部分*/
    private byte[] s = new byte[128];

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
