/*
 * Serializable holder for an ECC public key: a bit count plus x and y coordinate buffers of 64
 * bytes each by default. Getters return the stored arrays directly and setters replace them by
 * reference, so only callers keep bits, x and y consistent.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;

/**
 * ECC 公钥结构
 *
 */
public class EccPublicKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**有效位数*/
    private int bits;
    /**公钥 x 坐标*/
    private byte[] x = new byte[64];
    /**公钥 y 坐标*/
    private byte[] y = new byte[64];

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public byte[] getX() {
        return x;
    }

    public void setX(byte[] x) {
        this.x = x;
    }

    public byte[] getY() {
        return y;
    }

    public void setY(byte[] y) {
        this.y = y;
    }
}
