/*
 * Declares the Java side of a native device interface: every method is a JNI binding whose body
 * lives in a platform library loaded by the static initializer, and each returns an int produced
 * by that native code. Control runs from openDevice or openDeviceWithPath, which hand back a
 * device handle, through openSession, which turns that device handle into a session handle, to the
 * session-scoped key, cipher, hash, signature and file calls, and back out through closeSession
 * and closeDevice. Handles produced by one call, such as key, agreement and tss handles, are
 * passed as plain longs into later calls. Output primitives travel back through arrays, since Java
 * passes int and long by value.
 */
package com.ralvalor.hsm.api;

import com.ralvalor.hsm.api.bean.DeviceInfo;
import com.ralvalor.hsm.api.bean.EccCipher;
import com.ralvalor.hsm.api.bean.EccCipherEx;
import com.ralvalor.hsm.api.bean.EccPrivateKey;
import com.ralvalor.hsm.api.bean.EccPrivateKeyEx;
import com.ralvalor.hsm.api.bean.EccPublicKey;
import com.ralvalor.hsm.api.bean.EccPublicKeyEx;
import com.ralvalor.hsm.api.bean.EccSignature;
import com.ralvalor.hsm.api.bean.EccSignatureEx;
import com.ralvalor.hsm.api.bean.EdDSAPrivateKey;
import com.ralvalor.hsm.api.bean.EdDSAPublicKey;
import com.ralvalor.hsm.api.bean.EdDSASignature;
import com.ralvalor.hsm.api.bean.RsaPrivateKey;
import com.ralvalor.hsm.api.bean.RsaPublicKey;

/**
 * Declares no fields, so an instance carries no state of its own; device, session and key state
 * sit on the native side behind the long handles callers pass in.
 */
public class SdfApi {

    /**
     * The handle comes back through the array argument rather than the return value, which is kept
     * for the int result.
     */
    public native int openDevice(long[] deviceHandle);

    /**
     * Same output shape as openDevice, with devicePath also handed to the native side.
     */
    public native int openDeviceWithPath(String devicePath, long[] deviceHandle);

    /**
     * Takes the device handle from openDevice, while sessions opened from it are closed separately
     * with closeSession.
     */
    public native int closeDevice(long deviceHandle);

    /**
     * Works on the device handle, not a session handle, so it can be called without any session
     * open.
     */
    public native int initialize(long deviceHandle, byte[] pin);

    /**
     * The only method that turns a device handle into a session handle, which nearly every later
     * call needs as its first argument.
     */
    public native int openSession(long deviceHandle, long[] sessionHandle);

    public native int closeSession(long sessionHandle);

    public native int getDeviceInfo(long sessionHandle, DeviceInfo deviceInfo);

    public native int generateRandom(long sessionHandle, int random_len, byte[] random);

    /**
     * The PIN travels with its own length; releasePrivateKeyAccessRight takes the same session and
     * index to undo it.
     */
    public native int getPrivateKeyAccessRight(long sessionHandle, int index, byte[] pin, int pin_len);

    public native int releasePrivateKeyAccessRight(long sessionHandle, int index);

    /**
     * Fills the caller's RsaPublicKey object in place instead of returning a new one;
     * exportEncPublicKeyRsa has the same shape.
     */
    public native int exportSignPublicKeyRsa(long sessionHandle, int index, RsaPublicKey rsaPublicKey);

    public native int exportEncPublicKeyRsa(long sessionHandle, int index, RsaPublicKey rsaPublicKey);

    public native int generateKeyPairRsa(long sessionHandle, int keyBits, RsaPublicKey publicKey, RsaPrivateKey privateKey);

    /**
     * Three results come back: bytes into pubKey, their count into keylen, and a handle into
     * keyHandle that encrypt, decrypt, calculateMac, hmacInit and destroyKey take as a long.
     */
    public native int generateKeyWithIpkRsa(long sessionHandle, int keyBits, int ipkIndex, byte[] pubKey, int[] keylen, long[] keyHandle);

    /**
     * Same outputs as generateKeyWithIpkRsa, but the public key is supplied as an RsaPublicKey
     * object instead of an index.
     */
    public native int generateKeyWithEpkRsa(long sessionHandle, int keyBits, RsaPublicKey rsaPublicKey, byte[] pubKey, int[] keylen, long[] keyHandle);

    /**
     * Input bytes come with an explicit length; the resulting handle is written into keyHandle.
     */
    public native int importKeyWithIskRsa(long sessionHandle, int iskIndex, byte[] enKey, int enKey_len, long[] keyHandle);

    /**
     * The result is written into outData with its byte count written into outLen.
     */
    public native int exchangeDigitEnvelopeBaseOnRsa(long sessionHandle, int keyIndex, RsaPublicKey rsaPublicKey, byte[] inData, int inLen, byte[] outData, int[] outLen);

    public native int exportSignPublicKeyEcc(long sessionHandle, int index, EccPublicKey eccPublicKey);

    public native int exportEncPublicKeyEcc(long sessionHandle, int index, EccPublicKey eccPublicKey);

    public native int generateKeyPairEcc(long sessionHandle, int typeKey, int keybits, EccPublicKey eccPublicKey, EccPrivateKey eccPrivateKey);

    /**
     * The EccCipher object is filled in place and the new handle is written into phKeyHandle.
     */
    public native int generateKeyWithIpkEcc(long sessionHandle, int keybits, int index, EccCipher pEccCipher, long[] phKeyHandle);

    public native int generateKeyWithEpkEcc(long sessionHandle, int uiKeyBits, int algId, EccPublicKey eccPublicKey, EccCipher pPccCipher, long[] phKeyHandle);

    public native int importKeyWithIskEcc(long sessionHandle, int uiISKIndex, EccCipher pCipher, long[] phKeyHandle);

    /**
     * Writes an agreement handle into phAgreementHandle; generateKeyWithEcc and
     * generateKeyWithEccExportHash take that value as hAgreementHandle, so this call must come
     * first.
     */
    public native int generateAgreementDataWithEcc(long sessionHandle, int uiISKIndex, int uiKeyBits, byte[] sponsorID, int sponsorIDLength, EccPublicKey selfPublicKey, EccPublicKey tempPublicKey, long[] phAgreementHandle);

    /**
     * Consumes the agreement handle from generateAgreementDataWithEcc and writes a key handle into
     * phKeyHandle.
     */
    public native int generateKeyWithEcc(long sessionHandle, byte[] reponseID, int reponseIDLength, EccPublicKey sponsorPublicKey, EccPublicKey sponsorTmpPublicKey, long hAgreementHandle, long[] phKeyHandle);

    /**
     * Same as generateKeyWithEcc plus two extra byte buffers, sponSignData and selfSignData,
     * handed to native code alongside.
     */
    public native int generateKeyWithEccExportHash(long sessionHandle, byte[] reponseID, int reponseIDLength, EccPublicKey sponsorPublicKey, EccPublicKey sponsorTmpPublicKey, long hAgreementHandle, long[] phKeyHandle, byte[] sponSignData, byte[] selfSignData);

    /**
     * Does both agreement steps in one call, so no agreement handle passes between calls.
     */
    public native int generateAgreementDataAndKeyWithEcc(long sessionHandle, int uiISKIndex, int uiKeyBits, byte[] sponsorID, int sponsorIDLength, byte[] reponseID, int reponseIDLength, EccPublicKey sponsorPublicKey, EccPublicKey sponsorTmpPublicKey, EccPublicKey reponseTmpPublicKey, EccPublicKey reponseTmpPrivateKey, long[] phKeyHandle);

    public native int generateAgreementDataAndKeyWithEccExportHash(long sessionHandle, int uiISKIndex, int uiKeyBits, byte[] sponsorID, int sponsorIDLength, byte[] reponseID, int reponseIDLength, EccPublicKey sponsorPublicKey, EccPublicKey sponsorTmpPublicKey, EccPublicKey reponseTmpPublicKey, EccPublicKey reponseTmpPrivateKey, long[] phKeyHandle, byte[] sponSignData, byte[] resSignData);

    public native int exchangeDigitEnvelopeOnEcc(long sessionHandle, int keyIndex, int algId, EccPublicKey eccPublicKey, EccCipher pCipher, EccCipher pEccCipher);

    /**
     * encryKeyLength uses the C-style array declaration, which Java treats the same as int[], so
     * it works as an output slot like the others.
     */
    public native int generateKeyWithKek(long sessionHandle, int keyBits, int algId, int index, byte[] encryKey, int encryKeyLength[], long[] keyHandle);

    public native int importKeyWithKek(long sessionHandle, int algId, int index, byte[] key, int keyLength, long[] keyHandle);

    public native int importKey(long sessionHandle, byte[] key, int keyLength, long[] keyHandle);

    /**
     * Takes the long key handle produced by the generate and import calls above.
     */
    public native int destroyKey(long sessionHandle, long keyHandle);

    /**
     * The RSA operations share one shape: input bytes with inLength, output bytes into outData,
     * and the output byte count written into outLength.
     */
    public native int externalPublicKeyOperationRsa(long sessionHandle, RsaPublicKey rsaPublicKey, byte[] inData, int inLength, byte[] outData, int[] outLength);

    public native int externalPrivateKeyOperationRsa(long sessionHandle, RsaPrivateKey rsaPrivateKey, byte[] inData, int inLength, byte[] outData, int[] outLength);

    public native int internalPublicKeyOperationRsa(long sessionHandle, int keyIndex, byte[] inData, int inLength, byte[] outData, int[] outLength);

    public native int internalPrivateKeyOperationRsa(long sessionHandle, int keyIndex, byte[] inData, int inLength, byte[] outData, int[] outLength);

    /**
     * Sign fills the EccSignature object, whereas the matching verify call reads it as input.
     */
    public native int externalSignEcc(long sessionHandle, int alg, EccPrivateKey privateKey, byte[] inData, int inLength, EccSignature eccSignature);

    public native int externalVerifyEcc(long sessionHandle, int alg, EccPublicKey publicKey, byte[] inData, int inLength, EccSignature eccSignature);

    public native int internalSignEcc(long sessionHandle, int index, byte[] inData, int inLength, EccSignature eccSignature);

    public native int internalVerifyEcc(long sessionHandle, int index, byte[] inData, int inLength, EccSignature eccSignature);

    public native int externalEncryptEcc(long sessionHandle, int alg, EccPublicKey publicKey, byte[] inData, int inLength, EccCipher eccCipher);

    public native int externalDecryptEcc(long sessionHandle, int alg, EccPrivateKey privateKey, EccCipher eccCipher, byte[] outData, int[] outLength);

    public native int internalDecryptEcc(long sessionHandle, int index, int alg, EccCipher eccCipher, byte[] outData, int[] outLength);

    public native int internalSignPrivateKeyDecryptEcc(long sessionHandle, int index, int alg, EccCipher eccCipher, byte[] outData, int[] outLength);

    /**
     * All five values travel as raw byte arrays with no length arguments beside them.
     */
    public native int pointMultiplyEcc(long sessionHandle, byte[] d, byte[] krx, byte[] Kry, byte[] dkrkx, byte[] dkrky);

    /**
     * Unlike the AEAD calls, iv is passed without a length argument.
     */
    public native int encrypt(long sessionHandle, long keyHandle,
                              int alg, byte[] iv, byte[] inData, int inLength,
                              byte[] outData, int[] outLength);

    public native int decrypt(long sessionHandle, long keyHandle,
                              int alg, byte[] iv, byte[] inData, int inLength,
                              byte[] outData, int[] outLength);

    /**
     * Every buffer here travels with an explicit length, including iv, aad and tag.
     */
    public native int encryptAead(long sessionHandle, long keyHandle,
                                  int alg, byte[] iv, int ivLen, byte[] aad, int aadLen,
                                  byte[] inData, int inLength, byte[] tag, int tagLen,
                                  byte[] outData, int[] outLength);

    public native int decryptAead(long sessionHandle, long keyHandle,
                                  int alg, byte[] iv, int ivLen, byte[] aad, int aadLen,
                                  byte[] inData, int inLength, byte[] tag, int tagLen,
                                  byte[] outData, int[] outLength);

    /**
     * Takes a key handle like encrypt, and writes the MAC bytes and their count into outData and
     * outLength.
     */
    public native int calculateMac(long sessionHandle, long keyHandle,
                                   int alg, byte[] iv, byte[] inData, int inLength,
                                   byte[] outData, int[] outLength);

    /**
     * The running hash is tied to the session, since hashUpdate and hashFinal take only the
     * session handle; call this, then hashUpdate any number of times, then hashFinal.
     */
    public native int hashInit(long sessionHandle, int alg, EccPublicKey publicKey, byte[] userId, int userIdLen);

    public native int hashUpdate(long sessionHandle, byte[] inData, int inLength);

    public native int hashFinal(long sessionHandle, byte[] outData, int[] outLength);

    /**
     * File names are passed as bytes with an explicit length rather than as a String.
     */
    public native int createFile(long sessionHandle, byte[] name, int nameLen, int size);

    /**
     * length is an array, so the native side can write back a byte count, unlike writeFile, which
     * takes a plain int.
     */
    public native int readFile(long sessionHandle, byte[] name, int nameLen, int position, int[] length, byte[] data);

    public native int writeFile(long sessionHandle, byte[] name, int nameLen, int position, int length, byte[] data);

    public native int deleteFile(long sessionHandle, byte[] name, int nameLen);

    /**
     * The Ex methods mirror the earlier ECC methods but use the Ex bean types for keys, ciphers
     * and signatures.
     */
    public native int exportSignPublicKeyEccEx(long sessionHandle, int keyIndex, EccPublicKeyEx publicKey);

    public native int exportEncPublicKeyEccEx(long sessionHandle, int keyIndex, EccPublicKeyEx publicKey);

    public native int generateKeyPairEccEx(long sessionHandle, int algId, int keyBits, EccPublicKeyEx publicKey, EccPrivateKeyEx privateKey);

    public native int generateKeyWithIpkEccEx(long sessionHandle, int keyIndex, int sm2, EccCipherEx cipher, long[] keyHandle);

    public native int generateKeyWithEpkEccEx(long sessionHandle, int keyBits, int algId, EccPublicKeyEx publicKey, EccCipherEx cipher, long[] keyHandle);

    public native int importKeyWithIskEccEx(long sessionHandle, int keyIndex, EccCipherEx cipher, long[] keyHandle);

    public native int exchangeDigitEnvelopeOnEccEx(long sessionHandle, int algId, int keyIndex, EccPublicKeyEx publicKey, EccCipherEx cipherIn, EccCipherEx cipherOut);

    public native int externalSignEccEx(long sessionHandle, int algId, EccPrivateKeyEx privateKey, byte[] data, int dataLength, EccSignatureEx signature);

    public native int externalVerifyEccEx(long sessionHandle, int algId, EccPublicKeyEx publicKey, byte[] data, int dataLength, EccSignatureEx signature);

    public native int internalSignEccEx(long sessionHandle, int keyIndex, byte[] data, int dataLength, EccSignatureEx signature);

    public native int internalVerifyEccEx(long sessionHandle, int keyIndex, byte[] data, int dataLength, EccSignatureEx signature);

    public native int externalEncryptEccEx(long sessionHandle, int algId, EccPublicKeyEx publicKey, byte[] data, int dataLength, EccCipherEx cipher);

    public native int externalDecryptEccEx(long sessionHandle, int algId, EccPrivateKeyEx privateKey, EccCipherEx cipher, byte[] data, int[] dataLength);

    public native int internalDecryptEccEx(long sessionHandle, int keyIndex, int algId, EccCipherEx cipher, byte[] data, int[] dataLength);

    public native int internalSignPrivateKeyDecryptEccEx(long sessionHandle, int keyIndex, int algId, EccCipherEx cipher, byte[] data, int[] dataLength);

    /**
     * The tss generation calls fill an EccPublicKey in place for the key at index.
     */
    public native int tssGenerateSignPrivateKeyECC(long sessionHandle, int index, int algId, int keyBits, EccPublicKey publicKey);

    public native int tssGenerateSignPublicKeyECC(long sessionHandle, int index, int algId, int keyBits, EccPublicKey publicKey);

    public native int tssGenerateEncPrivateKeyECC(long sessionHandle, int index, int algId, int keyBits, EccPublicKey publicKey);

    public native int tssGenerateEncPublicKeyECC(long sessionHandle, int index, int algId, int keyBits, EccPublicKey publicKey);

    public native int tssExportSignPublicKeyECC(long sessionHandle, int index, EccPublicKey publicKey);

    public native int tssExportEncPublicKeyECC(long sessionHandle, int index, EccPublicKey publicKey);

    public native int tssDestroySignKeyPairECC(long sessionHandle, int index);

    public native int tssDestroyEncKeyPairECC(long sessionHandle, int index);

    public native int tssSetPrivateKeyAccessRightPassword(long sessionHandle, int algId, byte[] password, int passwordLength);

    /**
     * Pairs with tssReleasePrivateKeyAccessRight on the same session and index.
     */
    public native int tssGetPrivateKeyAccessRight(long sessionHandle, int index, byte[] password, int passwordLength);

    public native int tssReleasePrivateKeyAccessRight(long sessionHandle, int index);

    /**
     * Starts a three-step signature: this call writes a handle into handle,
     * tssInternalSignResponseECC runs next, and tssInternalSignFinalECC takes that handle back as
     * a long.
     */
    public native int tssInternalSignRequestECC(long sessionHandle, int algId, byte[] data, int[] dataLength, EccPublicKey publicKey, long[] handle);

    public native int tssInternalSignResponseECC(long sessionHandle, int index, byte[] userId, int userIdLength, byte[] data, int dataLength, EccPublicKey publicKey, byte[] signatureT, byte[] signatureS, byte[] hash);

    /**
     * Consumes the handle from tssInternalSignRequestECC; signatureT, signatureR and signatureS
     * are byte buffers passed in.
     */
    public native int tssInternalSignFinalECC(long sessionHandle, long handle, byte[] data, byte[] signatureT, byte[] signatureR, byte[] signatureS);

    /**
     * Starts a three-step decryption whose handle later goes to tssInternalDecryptFinalECC.
     */
    public native int tssInternalDecryptRequestECC(long sessionHandle, int index, EccCipher cipher, EccPublicKey publicKey, long[] handle);

    /**
     * plainTextKey is an EccPublicKey object filled here and then passed into
     * tssInternalDecryptFinalECC.
     */
    public native int tssInternalDecryptResponseECC(long sessionHandle, int index, EccCipher cipher, EccPublicKey publickey, EccPublicKey plainTextKey);

    public native int tssInternalDecryptFinalECC(long sessionHandle, long handle, EccPublicKey plainTextKey, byte[] data, int[] dataLength);

    /**
     * Same request, response and final sequence as the decrypt trio above, for the sign private
     * key.
     */
    public native int tssInternalSignPrivateKeyDecryptRequestECC(long sessionHandle, int index, EccCipher cipher, EccPublicKey publicKey, long[] handle);

    public native int tssInternalSignPrivateKeyDecryptResponseECC(long sessionHandle, int index, EccCipher cipher, EccPublicKey publickey, EccPublicKey plainTextKey);

    public native int tssInternalSignPrivateKeyDecryptFinalECC(long sessionHandle, long handle, EccPublicKey plainTextKey, byte[] data, int[] dataLength);

    /**
     * Takes a long handle such as those written by the tss request calls.
     */
    public native int tssDestroyHandle(long sessionHandle, long handle);

    public native int generateKeyPairEdDSA(long sessionHandle, int algId, int keyBits, EdDSAPublicKey publicKey, EdDSAPrivateKey privateKey);

    public native int exportSignPublicKeyEdDSA(long sessionHandle, int keyIndex, EdDSAPublicKey publicKey);

    public native int getPrivateKeyAccessRightEdDSA(long sessionHandle, int keyIndex, byte[] pin, int pinLength);

    public native int releasePrivateKeyAccessRightEdDSA(long sessionHandle, int keyIndex);

    /**
     * The context bytes travel with their own length beside the message.
     */
    public native int externalSignEdDSA(long sessionHandle, int algId, EdDSAPrivateKey privateKey, EdDSAPublicKey publicKey, byte[] message, int msgLength, byte[] context, int contextLength, EdDSASignature signature);

    public native int externalVerifyEdDSA(long sessionHandle, int algId, EdDSAPublicKey publicKey, byte[] message, int msgLength, byte[] context, int contextLength, EdDSASignature signature);

    public native int internalSignEdDSA(long sessionHandle, int keyIndex, int algId, byte[] message, int msgLen, byte[] context, int contextLength, EdDSASignature signature);

    public native int internalVerifyEdDSA(long sessionHandle, int keyIndex, int algId, byte[] message, int msgLength, byte[] context, int contextLength, EdDSASignature signature);

    /**
     * hKey is a key handle from the generate or import calls; the HMAC state then lives with the
     * session, since hmacUpdate and hmacFinal take only the session handle.
     */
    public native int hmacInit(long sessionHandle, long hKey, int algId);

    public native int hmacUpdate(long sessionHandle, byte[] data, int dataLength);

    /**
     * Writes the MAC into mac and its byte count into macLength.
     */
    public native int hmacFinal(long sessionHandle, byte[] mac, int[] macLength);


    static {
        // Runs once when the class is initialized, so the native library is loaded before any of
        // the native methods above can be called.
        String ostype = System.getProperty("os.name");
        // Exact match on the Linux name; on an OS that matches neither branch nothing is loaded
        // and the first native call throws UnsatisfiedLinkError.
        if (ostype.equals("Linux")) {
            System.loadLibrary("yunhsmsdf");
        }
        // Windows reports names with a version suffix, such as "Windows 10", so a prefix test is
        // used here instead of equals.
        if (ostype.startsWith("Windows")) {
            // System.loadLibrary adds only the .dll suffix on Windows, whereas on Linux it adds
            // both a lib prefix and a .so suffix, so the two names differ.
            System.loadLibrary("libyunhsmsdf");
        }
    }
}
