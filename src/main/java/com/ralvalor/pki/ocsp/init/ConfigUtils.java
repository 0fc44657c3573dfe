/*
 * Static readers for the service settings held in a Spring Environment. Each call reads the
 * property again, so nothing is cached and callers pass the Environment every time; integer keys
 * are unboxed to int and the configuration directory is normalised to end in a separator.
 */
package com.ralvalor.pki.ocsp.init;

import java.io.File;

import org.springframework.core.env.Environment;

/**
 * 读取系统配置
 */
public class ConfigUtils {

    /** 加密设备类型：1 密码机，2 软算法 */
    public static int getCryptDeviceType(Environment env) {
        // A missing key yields null, and unboxing it to int throws NullPointerException; the same
        // holds for every int getter here, isRedisCache included.
        return env.getProperty("crypt.device.type", Integer.class);
    }

    /** 数据库类型，取值见 DatabaseTypeEnum */
    public static int getSystemDatabaseType(Environment env) {
        return env.getProperty("system.database.type", Integer.class);
    }

    /** 响应消息式样 */
    public static int getResponseResponserType(Environment env) {
        return env.getProperty("response.responser.type", Integer.class);
    }

    /** 响应消息ID格式，取值见 ResponseIDEnum */
    public static int getResponseResponserID(Environment env) {
        return env.getProperty("response.responser.id", Integer.class);
    }

    /** 配置文件目录（sign.key、sign.p7b、ca.p7b、tempCa.p7b），以分隔符结尾 */
    public static String getConfigPath(Environment env) {
        String path = env.getProperty("config.path");
        // Appends the platform separator unless the path already ends in one or in '/', e.g. conf
        // becomes conf/ on Unix while conf/ is returned as it is; a missing config.path throws
        // here.
        return path.endsWith("/") || path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** 密码机中签名密钥索引 */
    public static int getPrivateKeyIndex(Environment env) {
        return env.getProperty("private.key.index", Integer.class);
    }

    /** 密码机中签名密钥访问密码 */
    public static String getPrivatekeyPassword(Environment env) {
        return env.getProperty("private.key.password");
    }

    /** 是否使用Redis存储证书状态（证书状态存储方式：1 数据库，2 Redis） */
    public static boolean isRedisCache(Environment env) {
        // Any other number, such as 1, means database storage.
        return 2 == env.getProperty("system.storage.type", Integer.class);
    }

    /** 启动时加载的CA配置对应的keyStr */
    public static String getKeyStr(Environment env) {
        return env.getProperty("ocsp.key.str");
    }
}
