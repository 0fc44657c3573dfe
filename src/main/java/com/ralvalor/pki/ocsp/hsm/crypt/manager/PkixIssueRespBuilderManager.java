/*
 * Declares how to obtain a content signer and PKIX issue response builders, built either from a
 * typed X.509 certificate chain or from an untyped chain with a named provider.
 */
package com.ralvalor.pki.ocsp.hsm.crypt.manager;

import com.ralvalor.pki.issue.PkixIssueRespBuilder;

import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.operator.ContentSigner;

public interface PkixIssueRespBuilderManager {

    /**
     * Overload for a typed X.509 chain; unlike the other builder method it takes no provider name.
     */
    PkixIssueRespBuilder builderPkixIssueRespBuilder(List<X509Certificate> chain);
    
    /**
     * 构建签名者
     */
    ContentSigner buildContentSigner();
    
    /**
     * 根据证书链和提供者，构建 PkixIssueRespBuilder
     */
    PkixIssueRespBuilder builderPkixIssueRespBuilder(List<Object> certChain, String provider);
}
