/*
 * Verifies a PKIX issue request's signature against the given certificates in software through
 * BouncyCastle, and prints and wraps any failure in a ManagerException.
 */
package com.ralvalor.pki.ocsp.soft.manager;

import com.ralvalor.pki.issue.PkixIssueReq;
import com.ralvalor.pki.ocsp.core.exception.ManagerException;

import java.security.cert.X509Certificate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BcSoftManagerImpl implements BcSoftManager {

	@SuppressWarnings("unchecked")
	@Override
	public boolean verifyPkixIssueSign(List<X509Certificate> certList,
			PkixIssueReq pkixIssueRequest) {
		try {
			// A false result is returned as is. Only exceptions become ManagerException.
			return pkixIssueRequest.verifySignatureByBC(certList);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ManagerException("使用BC进行验签异常",e);
		}
	}

}
