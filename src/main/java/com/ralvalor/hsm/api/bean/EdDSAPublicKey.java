/*
 * Serializable holder for an EdDSA public key as a bit count plus key bytes, with constants for
 * the 512-bit, 64-byte maximum that the default 64-byte buffer matches. The constructor and setPub
 * keep the caller's array itself rather than a copy.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * EdDSA 公钥结构
 *
 */
public class EdDSAPublicKey implements Serializable {

    private static final long serialVersionUID = 1L;
    /**最大 bit数*/
    public final static int EdDSA_MAX_BITS = 512;
    /**最大字节数*/
    public final static int EdDSA_MAX_LEN = (512/8);

    /**有效位数*/
    private int bits;
    /**公钥*/
    private byte[] pub = new byte[64];

    public EdDSAPublicKey() {
    }

    public EdDSAPublicKey(int bits, byte[] pub) {
        this.bits = bits;
        this.pub = pub;
    }

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public byte[] getPub() {
        return pub;
    }

    public void setPub(byte[] pub) {
        this.pub = pub;
    }

    /**
     * 获取EdDSA算法最大有效位数
     */
    public static int getEdDSAMaxBits(){
        return EdDSA_MAX_BITS;
    }

    /**
     * 获取EdDSA算法最大字节数
     */
    public static int getEdDSAMaxLen(){
        return EdDSA_MAX_LEN;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each byte as a signed decimal, so 0xFF appears as -1, and a null
        // pub prints as null.
        return "EdDSAPublicKey [bits=" + bits + ", pub="
                + Arrays.toString(pub) + "]";
    }
}
