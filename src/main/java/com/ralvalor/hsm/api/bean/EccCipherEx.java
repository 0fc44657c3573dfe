/*
 * Serializable holder for an extended ECC ciphertext with the same fields as EccCipher but larger
 * default buffers for x, y and m. Arrays are shared, not copied: getters expose them, and setters
 * adopt whatever array is passed, of any length.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;

/**
 * ECC 扩展密文结构
 *
 */
public class EccCipherEx implements Serializable {

    private static final long serialVersionUID = 1L;

    /**x 坐标*/
    private byte[] x = new byte[128];
    /**y 坐标*/
    private byte[] y = new byte[128];
    /**明文杂凑值*/
    private byte[] m = new byte[64];
    /**密文长度*/
    private int l;
    /**密文*/
    private byte[] c = new byte[136];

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

    public byte[] getM() {
        return m;
    }

    public void setM(byte[] m) {
        this.m = m;
    }

    public int getL() {
        return l;
    }

    public void setL(int l) {
        this.l = l;
    }

    public byte[] getC() {
        return c;
    }

    /**
     * setC leaves l untouched, so a caller that replaces c with a different amount of data must
     * also set l.
     */
    public void setC(byte[] c) {
        this.c = c;
    }
}
