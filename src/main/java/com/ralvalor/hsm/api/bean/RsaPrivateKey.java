/*
 * Serializable holder for an RSA private key in CRT form: modulus m and exponents e and d in
 * 256-byte buffers, and the primes, prime exponents and coefficient in 128-byte buffers. Getters
 * expose the live arrays, including the inner rows of the two-dimensional fields, so writing into
 * them changes this object.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;

/**
 * RSA 私钥结构
 *
 */
public class RsaPrivateKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**模长*/
    private int bits;
    /**模 N*/
    private byte[] m = new byte[256];
    /**公钥指数*/
    private byte[] e = new byte[256];
    /**私钥指数*/
    private byte[] d = new byte[256];
    /**素数 p 和 q*/
    private byte[][] prime = new byte[2][128];
    /**Dp 和 Dq*/
    private byte[][] pexp = new byte[2][128];
    /**系数 qInv*/
    private byte[] coef = new byte[128];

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

    public byte[] getD() {
        return d;
    }

    public void setD(byte[] d) {
        this.d = d;
    }

    public byte[][] getPrime() {
        return prime;
    }

    /**
     * prime and pexp hold their pair as rows [0] and [1]; the setter accepts an array of any
     * shape, so keeping two rows is up to the caller.
     */
    public void setPrime(byte[][] prime) {
        this.prime = prime;
    }

    public byte[][] getPexp() {
        return pexp;
    }

    public void setPexp(byte[][] pexp) {
        this.pexp = pexp;
    }

    public byte[] getCoef() {
        return coef;
    }

    public void setCoef(byte[] coef) {
        this.coef = coef;
    }
}
