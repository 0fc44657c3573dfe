/*
 * Process-wide settings kept in public static fields that any code can read and reassign; apart
 * from the concurrent map, nothing here synchronizes them. Primitive settings read 0 or false and
 * object settings read null until assigned, and CRYPT_DEVICE_TYPE uses the same codes as
 * EncryDeviceTypeEnum.
 */
package com.ralvalor.pki.ocsp.core;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统运行时共享的全局配置
 */
public class Constants {

    /**
     * Provider name of the BouncyCastleProvider that OcspApplication.main registers.
     */
    public static final String BC = "BC";

    public static final String YUNHSM = "YUNHSM";

    /** 加密设备类型：1 密码机，2 软算法 */
    public static int CRYPT_DEVICE_TYPE;

    /** 数据库类型，取值见 DatabaseTypeEnum */
    public static int SYSTEM_DATABASE_TYPE;

    /** 响应消息式样 */
    public static int RESPONSE_RESPONSER_TYPE;

    /** 响应消息ID格式 */
    public static int RESPONSE_RESPONSER_ID;

    /** OCSP服务签名密钥对（软算法） */
    public static KeyPair SIGN_CERT_KEYPAIR;

    /** 密码机中签名密钥索引 */
    public static int PRIVATE_KEY_INDEX;

    /** 密码机中签名密钥访问密码 */
    public static String PRIVATE_KEY_PASSWORD;

    /** 签发者证书链 */
    public static List<X509Certificate> ISSUERCERT = new ArrayList<>();

    /** OCSP签名证书 */
    public static X509Certificate OCSP_SIGN_CERT;

    /** 是否使用Redis存储证书状态 */
    public static boolean IS_REDIS_CACHE;

    /** keyStr --> [签发者证书链, OCSP签名证书, KeyPair 或 String[]{密钥索引, 密码}] */
    public static Map<String, List<Object>> CA_TO_OCSP_MAP = new ConcurrentHashMap<>();
}
