/*
 * Declares one operation: verifying a PKIX issue request's signature against an X.509 chain, with
 * the outcome reported as a boolean.
 */
package com.ralvalor.pki.ocsp.soft.manager;

import com.ralvalor.pki.issue.PkixIssueReq;

import java.security.cert.X509Certificate;
import java.util.List;

public interface BcSoftManager {
    boolean verifyPkixIssueSign(List<X509Certificate> chain, PkixIssueReq pkixIssueReq);
}
