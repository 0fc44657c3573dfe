package com.ralvalor.hsm.api.alg;

/**
 * Algorithm identifiers. The fields are not final, so an assignment anywhere changes the value
 * every caller sees.
 */
public class AlgId {
	public static int SGD_SM1_ECB    = 0x00000101; /* SM1 ECB 加解密模式 */
	public static int SGD_SM1_CBC    = 0x00000102; /* SM1 CBC 加解密模式 */
	public static int SGD_SM1_MAC    = 0x00000110; /* SM1 MAC 运算模式 */
	public static int SGD_SM4_ECB    = 0x00000401; /* SM4 ECB 加解密模式 */
	public static int SGD_SM4_CBC    = 0x00000402; /* SM4 CBC 加解密模式 */
	public static int SGD_SM4_MAC    = 0x00000410; /* SM4 MAC 运算模式 */
	public static int SGD_RSA        = 0x00010000; /* RSA 算法标识 */
	public static int SGD_SM2        = 0x00020100; /* SM2椭圆曲线密码算法,使用 SM2 推荐曲线参数 */
	public static int SGD_SM2_1      = 0x00020200; /* SM2 签名算法 */
	public static int SGD_SM2_2      = 0x00020400; /* SM2 密钥交换协议*/
	public static int SGD_SM2_3      = 0x00020800; /* SM2 加密算法*/
	public static int SGD_ECC_NISTP256 = 0x00040100; /* ECC 椭圆曲线密码算法,使用 NIST P-256 曲线参数 */
	public static int SGD_ECC_NISTP384 = 0x00040200; /* ECC 椭圆曲线密码算法,使用 NIST P-384 曲线参数 */
	public static int SGD_ECC_NISTP521 = 0x00040400; /* ECC 椭圆曲线密码算法,使用 NIST P-521 曲线参数 */
	/**
	 * Hash identifiers are distinct single bits (1, 2, 4), so each can be OR-ed into a signature
	 * identifier.
	 */
	public static int SGD_SM3        = 0X00000001; /* SM3 杂凑算法*/
	public static int SGD_SHA1       = 0X00000002; /* SHA-1 杂凑算法*/
	public static int SGD_SHA256     = 0X00000004; /* SHA-256 杂凑算法*/
	/**
	 * Each RSA signature identifier is SGD_RSA OR its hash bit, e.g. 0x00010000 | 0x00000001 =
	 * 0x00010001.
	 */
	public static int SGD_SM3_RSA  = 0x00010001;/* 基于 SM3 杂凑算法的 RSA 签名算法*/
	public static int SGD_SHA1_RSA = 0x00010002;/* 基于 SHA-1 杂凑算法的 RSA 签名算法*/
	public static int SGD_SHA256_RSA = 0x00010004;/* 基于 SHA-256 杂凑算法的 RSA 签名算法*/
	/**
	 * This is SGD_SM2_1 (0x00020200) OR SGD_SM3 (0x00000001).
	 */
	public static int SGD_SM3_SM2  = 0x00020201; /* 基于 SM2 算法和 SM3 算法 签名算法*/
	public static int SGD_AES_CCM          = 0x00001111;   /* AES ccm 加解密模式 */
	public static int SGD_AES192_CCM       = 0x00001211;   /* AES ccm 加解密模式 */
	public static int SGD_AES256_CCM       = 0x00001411;   /* AES ccm 加解密模式 */
	public static int SGD_EDDSA_ED25519    = 0X00080100;   /* ED25519 256 bit椭圆曲线密码算法 */
	public static int SGD_EDDSA_ED25519PH  = 0X00080200;   /* ED25519ph 256 bit椭圆曲线密码算法 */
	public static int SGD_EDDSA_ED25519CTX = 0X00080400;   /* ED25519ctx 256 bit椭圆曲线密码算法 */
	public static int SGD_EDDSA_ED448      = 0x00100100;   /* ED448 448 bit椭圆曲线密码算法 */
	public static int SGD_EDDSA_ED448PH    = 0x00100200;   /* ED448ph 448 bit椭圆曲线密码算法 */
}
