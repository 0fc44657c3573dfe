/*
 * Declares checks of a PKIX issue request's signature against an X.509 certificate chain, each
 * answering true or false.
 */
package com.ralvalor.pki.ocsp.hsm.crypt.manager;

import com.ralvalor.pki.issue.PkixIssueReq;

import java.security.cert.X509Certificate;
import java.util.List;

public interface SignAndVerifyManager {
    
    boolean verifyPkixIssueSign(List<X509Certificate> chain, PkixIssueReq pkixIssueReq);
    
    /**
     * Same check, with a provider name supplied by the caller.
     */
    boolean verifyPkixIssueSign(List<X509Certificate> chain, PkixIssueReq pkixIssueReq, String provider);
    
}
