/*
 * Asks UpdateCertStatusDao to delete expired certificates.
 */
package com.ralvalor.pki.ocsp.certmanager.service.task;

import com.ralvalor.pki.ocsp.cermanager.dao.UpdateCertStatusDao;
import com.ralvalor.pki.ocsp.core.exception.ServiceException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DelExpireCertServiceImpl implements DelExpireCertService {

	@Autowired
	private UpdateCertStatusDao updateCertStatusDao;

	@Override
	public void delExpireCertService() {
		try {
			updateCertStatusDao.deleteExpireCert();
		}catch (Exception e) {
			// Any failure is rethrown as ServiceException with the original exception kept as its
			// cause.
			throw new ServiceException("清理过期证书异常",e);
		} 
	}
}
