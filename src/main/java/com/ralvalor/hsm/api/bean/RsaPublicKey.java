/*
 * Serializable holder for an RSA public key: modulus length bits, modulus m and public exponent e,
 * each array a 256-byte default buffer. bits is not computed from m, and setters store whatever
 * the caller passes.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;

/**
 * RSA 公钥结构
 *
 */
public class RsaPublicKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**模长*/
    private int bits;
    /**模 N*/
    private byte[] m = new byte[256];
    /**公钥指数*/
    private byte[] e = new byte[256];

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public byte[] getM() {
        return m;
    }

    public void setM(byte[] m) {
        this.m = m;
    }

    public byte[] getE() {
        return e;
    }

    public void setE(byte[] e) {
        this.e = e;
    }
}
