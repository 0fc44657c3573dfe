/*
 * Declares a single true-or-false check of a PKIX issue request's signature against an X.509
 * certificate chain.
 */
package com.ralvalor.pki.ocsp.hsm.manager;

import com.ralvalor.pki.issue.PkixIssueReq;

import java.security.cert.X509Certificate;
import java.util.List;

public interface HsmManager {
    boolean verifyPkixIssueSign(List<X509Certificate> chain, PkixIssueReq pkixIssueReq);
}
