/*
 * Encrypts and decrypts strings such as stored database credentials with SM4 (ECB, PKCS5 padding)
 * and carries ciphertext as Base64. getPassword derives the key again on every call, and
 * formatData runs the cipher for both directions. Both public methods catch any failure and hand
 * back their input, so values that were never encrypted pass through unchanged. The static block
 * registers BouncyCastle, so the "BC" provider lookups can succeed.
 */
package com.ralvalor.pki.ocsp.dao;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptUtils {

    public static final String SAFE_SECRET_STRING = "PLACEHOLDER-SECRET";
    public static final String PADDING_NAME = "SM4/ECB/PKCS5Padding";
    private static final String SM4_ALGORITHM = "SM4";
    private static Logger logger=LoggerFactory.getLogger(EncryptUtils.class);

    static {
        // 注册BouncyCastleProvider，提供SM3/SM4算法
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Takes Base64 ciphertext and returns plaintext. The bytes become a String in the platform
     * default charset, which matches the getBytes call in encrypt.
     */
    public static String decrypt(String data){
        try {
            return new String(formatData(false, Base64.decode(data)));
        } catch (Exception e) {
            logger.warn("数据库未采用加密方式存储:{}",e.getMessage());
            return data;
        }
    }

    public static String encrypt(String data){
        try {
            return Base64.toBase64String(formatData(true, data.getBytes()));
        } catch (Exception e) {
            logger.warn("数据库未采用加密方式存储:{}",e.getMessage());
            return data;
        }
    }

    /**
     * Builds a new Cipher on each call. ECB takes no IV, so the key and the mode are its only init
     * inputs, and the shared key from getPassword makes encrypt and decrypt inverses.
     */
    private static byte[] formatData(boolean isEncrypt, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(PADDING_NAME, "BC");
        Key keySpec = new SecretKeySpec(getPassword().getBytes(), SM4_ALGORITHM);
        cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(data);
    }

    /**
     * 获取密码
     */
    private static String getPassword(){
        // The SM3 digest is 32 bytes, so its Base64 form is 44 characters ending in one '='. The
        // first 6 characters plus the last 10 give 16 ASCII characters, whose bytes form the
        // 128-bit SM4 key.
        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(SAFE_SECRET_STRING.getBytes(), 0, SAFE_SECRET_STRING.getBytes().length);
        byte[] digest= new byte[sm3Digest.getDigestSize()];
        sm3Digest.doFinal(digest, 0);
        String enSafeStr = Base64.toBase64String(digest);
        StringBuilder stringBuilder=new StringBuilder();
        return stringBuilder.append(enSafeStr.substring(0,6)).append(enSafeStr.substring(enSafeStr.length()-10)).toString();
    }

    /**
     * Prints the Base64 ciphertext of its single argument, the same value encrypt produces, so it
     * can be put where decrypt later reads it. Unlike encrypt, it lets failures propagate.
     */
    public static void main(String[] args) throws Exception {
        if (args==null||args.length!=1){
            System.out.println("无效的参数");
            return ;
        }
        System.out.println("需要加密的数据:"+args[0]);
        Cipher cipher = Cipher.getInstance(PADDING_NAME, "BC");
        Key keySpec = new SecretKeySpec(getPassword().getBytes(), SM4_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        byte[] encryptBytes = cipher.doFinal(args[0].getBytes());
        String encryptBase64 = Base64.toBase64String(encryptBytes);
        System.out.println("加密后的数据:"+encryptBase64);

    }
}
