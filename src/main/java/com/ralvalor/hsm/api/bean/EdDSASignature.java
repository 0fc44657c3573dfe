/*
 * Serializable holder for an EdDSA signature as byte arrays r and s, 64 bytes each by default.
 * Setters store the given arrays themselves rather than copies.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;

/**
 * EdDSA 签名值结构
 *
 */
public class EdDSASignature implements Serializable {

    private static final long serialVersionUID = 1L;

    /**签名 R 部分*/
    private byte[] r = new byte[64];
    /**签名 S 部分*/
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
