/*
 * The list is a modifiable ArrayList copy held in a static non-final field, so the OIDs it holds
 * can be changed at runtime.
 */
package com.ralvalor.pki.ocsp.core.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 启动时计算CA证书摘要所用的摘要算法OID：SHA-1、SHA-256、SM3
 */
public class DigestObjectIdentifiers {

    public static List<String> DIGEST_COLLECTION = new ArrayList<>(Arrays.asList(
            "1.3.14.3.2.26", "2.16.840.1.101.3.4.2.1", "1.2.156.10197.1.401"));
}
