/*
 * Verifies a PKIX issue request's signature against the given certificates with the YUNHSM cipher
 * device, and prints and wraps any failure in a ManagerException.
 */
package com.ralvalor.pki.ocsp.hsm.manager;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.issue.PkixIssueReq;
import com.ralvalor.pki.ocsp.core.exception.ManagerException;

import java.security.cert.X509Certificate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class HsmManagerImpl implements HsmManager {

	@SuppressWarnings("unchecked")
	@Override
	public boolean verifyPkixIssueSign(List<X509Certificate> certList,
			PkixIssueReq pkixIssueRequest) {
		try {
			// The boolean result passes through unchanged. Only thrown errors are wrapped, so a
			// false result stays distinct from a failed check.
			return pkixIssueRequest.verifySignatureBySdf(certList,SdfCryptoType.YUNHSM);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ManagerException("使用密码机验签时异常",e);
		}
	}
}
