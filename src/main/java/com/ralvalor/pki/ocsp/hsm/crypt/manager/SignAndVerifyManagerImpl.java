/*
 * Sends signature checks on PKIX issue requests either to the cipher-device verifier or to the
 * BouncyCastle software verifier. One overload follows the globally configured device type, and
 * the other follows a crypto type name given with each call.
 */
package com.ralvalor.pki.ocsp.hsm.crypt.manager;

import com.ralvalor.pki.issue.PkixIssueReq;
import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.core.enums.EncryDeviceTypeEnum;
import com.ralvalor.pki.ocsp.hsm.manager.HsmManager;
import com.ralvalor.pki.ocsp.soft.manager.BcSoftManager;

import java.security.cert.X509Certificate;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SignAndVerifyManagerImpl implements SignAndVerifyManager {
	@Autowired
	private HsmManager hsmManager;
	@Autowired
	private BcSoftManager bcSoftManager;
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean verifyPkixIssueSign(List<X509Certificate> certList, PkixIssueReq pkixIssueRequest) {
		if (EncryDeviceTypeEnum.HSM.value == Constants.CRYPT_DEVICE_TYPE) {
			return hsmManager.verifyPkixIssueSign(certList, pkixIssueRequest);
		}
	
		return bcSoftManager.verifyPkixIssueSign(certList, pkixIssueRequest);
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean verifyPkixIssueSign(List<X509Certificate> certList, PkixIssueReq pkixIssueRequest,
			String sdfCrytoType) {
		// The name is compared case-insensitively with the YUNHSM constant. Any other value, BC
		// included, goes to software verification, and a null name throws NullPointerException.
		if (sdfCrytoType.equalsIgnoreCase(Constants.YUNHSM)) {
			return hsmManager.verifyPkixIssueSign(certList, pkixIssueRequest);
		}
	
		return bcSoftManager.verifyPkixIssueSign(certList, pkixIssueRequest);
	}

	
}
