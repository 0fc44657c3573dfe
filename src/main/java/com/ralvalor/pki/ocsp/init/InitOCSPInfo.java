/*
 * Runs once at startup as a CommandLineRunner with order 1, reading configuration through
 * ConfigUtils and filling static fields of Constants that later code reads. It sets device,
 * database and responder options, then loads the signing key either as a software key pair from
 * sign.key or, when that yields null, as a key index and password from configuration. Next it
 * loads the issuer chain and, for the only supported responder ID type, the OCSP signing
 * certificate and CA digests. Any other responder ID throws from run and aborts startup. All
 * results are finally registered in CA_TO_OCSP_MAP under the configured key string.
 */
package com.ralvalor.pki.ocsp.init;

import com.ralvalor.pki.ocsp.certmanager.service.certstatus.CaCertDigestService;
import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.core.enums.DigestObjectIdentifiers;
import com.ralvalor.pki.ocsp.core.ocsp.util.CertUtils;
import com.ralvalor.pki.ocsp.core.ocsp.util.P7bUtils;
import com.ralvalor.pki.ocsp.issue.bean.ResponseIDEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;

/**
 * 启动时配置信息
 */
@Configuration
@Order(value=1)
public class InitOCSPInfo implements CommandLineRunner {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private Environment environment;

    @Autowired
    private CaCertDigestService caCertDigestService;

    /**
     * 系统环境机器信息缓存到内存
     * @param args
     * @throws Exception
     */
    @Override
    public void run(String... args) throws Exception {
        // 设置服务器加密设备类型
        Constants.CRYPT_DEVICE_TYPE = ConfigUtils.getCryptDeviceType(environment);
        // 设置系统数据库类型
        Constants.SYSTEM_DATABASE_TYPE = ConfigUtils.getSystemDatabaseType(environment);
        // 设置响应消息式样
        Constants.RESPONSE_RESPONSER_TYPE = ConfigUtils.getResponseResponserType(environment);
        // 设置响应消息ID格式
        Constants.RESPONSE_RESPONSER_ID = ConfigUtils.getResponseResponserID(environment);
        // OCSP 服务签名密钥对
        Constants.SIGN_CERT_KEYPAIR = CertUtils.getRootKeyPair(ConfigUtils.getConfigPath(environment) +"sign.key");
        // A non-null key pair selects the software module; otherwise the key pair stays null, and
        // the index and password read below stand in for it in CA_TO_OCSP_MAP.
        if (null != Constants.SIGN_CERT_KEYPAIR) {
            logger.debug("服务器证书使用软密码模块作为加密设备");
        } else {
            logger.debug("服务器证书使用密码机作为加密设备");
            // 服务器证书密钥索引
            Constants.PRIVATE_KEY_INDEX = ConfigUtils.getPrivateKeyIndex(environment);
            // 服务器证书密钥密码
            Constants.PRIVATE_KEY_PASSWORD = ConfigUtils.getPrivatekeyPassword(environment);
        }
        // 设置签发者证书链
        Constants.ISSUERCERT = getIssueCertsList();
        // 是否使用Redis存储证书状态
        Constants.IS_REDIS_CACHE = ConfigUtils.isRedisCache(environment);

        // 设置OCSP服务器证书
        if (ResponseIDEnum.OCSP_SIGN_CERT.type == Constants.RESPONSE_RESPONSER_ID) {
            // 使用sign.p7b中的证书做响应消息证书
            Constants.OCSP_SIGN_CERT = getOcspSignCert();
            // 计算根证书摘要
            DigestObjectIdentifiers.DIGEST_COLLECTION = caCertDigestService.addOrUpdateCaCertDigest();
        } else {
            logger.error("当前OCSP不支持的响应消息签名对象");
            // An exception thrown from a CommandLineRunner makes Spring Boot fail startup, so the
            // service never runs with an unsupported responder ID.
            throw new Exception("不支持的响应消息签名对象");
        }
        // 按keyStr登记启动时加载的CA配置：签发者证书链、OCSP签名证书、软算法密钥对或密码机密钥索引与密码
        Constants.CA_TO_OCSP_MAP.put(ConfigUtils.getKeyStr(environment), Arrays.<Object>asList(Constants.ISSUERCERT, Constants.OCSP_SIGN_CERT,
                null != Constants.SIGN_CERT_KEYPAIR ? Constants.SIGN_CERT_KEYPAIR : new String[]{String.valueOf(Constants.PRIVATE_KEY_INDEX), Constants.PRIVATE_KEY_PASSWORD}));
    }


    /**
     * 根据配置，获取签发方证书链
     * @return
     */
    private List<X509Certificate> getIssueCertsList(){
        try {
            // Starts empty so that the ca.p7b branch can append to it; the tempCa.p7b branch
            // replaces it with the parsed list.
            List<X509Certificate> list = new ArrayList<>();
            // 从配置的路径读取中间ca链
            String tempCaListPath = ConfigUtils.getConfigPath(environment) + "tempCa.p7b";
            File file = new File(tempCaListPath);
            // tempCa.p7b takes precedence when present and supplies the whole intermediate chain;
            // ca.p7b is read only when it is absent.
            if(file.exists()){
                list = resolveCertList(tempCaListPath);
            }else{
                // 使用根证书
                file = new File(ConfigUtils.getConfigPath(environment) + "ca.p7b");
                // Only the one certificate returned from ca.p7b is added, so in this case the
                // issuer list has exactly one entry.
                X509Certificate caCert = P7bUtils.getUserCertFromCertChain(file);
                list.add(caCert);
            }
            return list;
        } catch (Exception e) {
            // Like the signing chain, an unreadable issuer chain stops startup.
            throw new RuntimeException("解析签发者证书链异常",e);
        }
    }



    /**
     * 获取OCSP签名证书
     * @return
     */
    private X509Certificate getOcspSignCert(){

        File file = new File(ConfigUtils.getConfigPath(environment) + "sign.p7b");
        // try-with-resources closes the stream even when parsing, sorting or verification throws.
        try (InputStream in = new FileInputStream(file)) {
            List<X509Certificate> certList = P7bUtils.resolvePemCertChain(in);
            // The last element of the sorted array is returned as the signing certificate, so the
            // order produced by sortCertChain decides which certificate is used; for example, a
            // chain of three yields certArray[2].
            X509Certificate[] certArray = CertUtils.sortCertChain(certList);
            boolean flag = CertUtils.verifyCertChainSign(certArray);
            // A failed chain check returns null instead of throwing, so run stores null in
            // OCSP_SIGN_CERT and in the CA_TO_OCSP_MAP entry.
            if (!flag) {
                logger.error("解析签名证书链，证书链验签失败");
                return null;
            }
            return certArray[certArray.length - 1];
        } catch (Exception e) {
            // Read and parse failures are wrapped unchecked and propagate out of run, which stops
            // startup.
            throw new RuntimeException("解析签名证书链异常",e);
        }
    }



    /**
     * Read or parse errors are rethrown, and getIssueCertsList stops startup with them.
     */
    private List<X509Certificate> resolveCertList(String path){
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            return P7bUtils.resolvePemCertChain(in);
        } catch (Exception e) {
            throw new RuntimeException("解析中间CA证书链异常",e);
        }
    }




}
