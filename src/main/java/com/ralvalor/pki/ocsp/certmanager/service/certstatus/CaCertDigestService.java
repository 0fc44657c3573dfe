/*
 * Contract for computing and storing CA certificate digests; each call returns the list of
 * supported digest algorithms.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import java.util.List;

public interface CaCertDigestService {

    /**
     * 计算CA证书在系统摘要算法下的摘要并保存，返回系统支持的摘要算法
     */
    List<String> addOrUpdateCaCertDigest();

    /**
     * 为新的摘要算法计算CA证书摘要并保存，返回系统支持的摘要算法
     */
    List<String> updateCaCertDigest(String digestOid);
}
