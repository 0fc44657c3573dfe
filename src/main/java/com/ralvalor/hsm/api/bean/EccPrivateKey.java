/*
 * Serializable holder for an ECC private key: a bit count and key bytes k in a 64-byte default
 * buffer. bits is not derived from k, so callers set both.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;

/**
 * ECC 私钥结构
 *
 */
public class EccPrivateKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**有效位数*/
    private int bits;
    /**私钥*/
    private byte[] k = new byte[64];

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public byte[] getK() {
        return k;
    }

    public void setK(byte[] k) {
        this.k = k;
    }
}
