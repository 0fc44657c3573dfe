/*
 * Applies pushed certificate-status updates to the OCSP store. updateCertStatus picks a path by
 * certType. A root-certificate update appends the last list item to the shared
 * Constants.ISSUERCERT collection and rewrites the whole chain to tempCa.p7b. A status batch keeps
 * only revoked or frozen entries and removes all others. Constants.IS_REDIS_CACHE decides whether
 * that batch goes to CertStatusCache as maps in three bulk calls or to UpdateCertStatusDao one
 * certificate at a time. The public result is inverted: 0 means an update succeeded.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import com.ralvalor.pki.issue.TBSIssueType;
import com.ralvalor.pki.ocsp.cache.CertStatusCache;
import com.ralvalor.pki.ocsp.cermanager.dao.UpdateCertStatusDao;
import com.ralvalor.pki.ocsp.certmanager.dao.model.CertIssuerEntity;
import com.ralvalor.pki.ocsp.certmanager.dao.model.CertStatusEntity;
import com.ralvalor.pki.ocsp.certmanager.service.model.BaseIssueModel;
import com.ralvalor.pki.ocsp.certmanager.service.model.CertId;
import com.ralvalor.pki.ocsp.certmanager.service.model.CertModel;
import com.ralvalor.pki.ocsp.certmanager.service.model.CertStatusModel;
import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.core.enums.CertStatusEnum;
import com.ralvalor.pki.ocsp.core.ocsp.util.ListUtils;
import com.ralvalor.pki.ocsp.core.ocsp.util.P7bUtils;
import com.ralvalor.pki.ocsp.init.ConfigUtils;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class UpdateCertStatusServiceImpl implements UpdateCertStatusService {

	private Logger logger  = LoggerFactory.getLogger(this.getClass());

	/**
	 * dao层操作接口，保存证书列表到数据库
	 */
	@Autowired
	private UpdateCertStatusDao certStatusDao;

	/**
	 * Store used instead of the DAO when Constants.IS_REDIS_CACHE is true.
	 */
	@Autowired
	private CertStatusCache certStatusCache;

	/**
	 * Supplies the configuration path under which the CA chain file is written.
	 */
	@Autowired
	Environment env;
	
	/**
	 * updateCertStatus   更新证书状态
	 * @param  baseIssueModelList  更新证书列表
	 * @return int
	 */
	@Override
	public int updateCertStatus(int certType, List<BaseIssueModel> baseIssueModelList) {
		// Starts as 1, so empty input, an unrecognised certType or a failed root update all return
		// 1; only a positive sub-result turns it into 0. Example: a status batch makes
		// updateUserCertStatus return 1, so the caller gets 0.
		int pkixIssueStatus = 1;
		int updateStatus    = 0;
		//判定更新证书列表是否为空
		if(baseIssueModelList == null || baseIssueModelList.isEmpty() ) {
			return pkixIssueStatus;
		}
		if(certType == TBSIssueType.UPDATE_ROOT_CERTIFICATE.getType()) {
			updateStatus  =  updateRootCertStatus(baseIssueModelList);
		} else if(certType == TBSIssueType.SEND_CERTIFICATE_STATUS.getType()){
			updateStatus  =  updateUserCertStatus(baseIssueModelList); 
		}
		if(updateStatus > 0 ) {
			pkixIssueStatus = 0;
		}
		return pkixIssueStatus;
	}
	
	/**
	* updateUserCertStatus   更新证书状态
	 * @param baseIssueModelList      更新证书列表
	 * @return int
	 */
	private int updateUserCertStatus(List<BaseIssueModel> baseIssueModelList) {
		
		// Accumulators for the cache path: user-certificate maps, issuer maps (one per kept
		// certificate, so an issuer may repeat) and serial numbers to remove. Items that are not
		// CertStatusModel are skipped, and the method returns 1 whatever happens.
		List<Map<String,Object>> userCertList  =  new ArrayList<>();
		List<Map<String,Object>> issuerCertList       =  new ArrayList<>();
		List<String> normalSnList                         =  new ArrayList<>();
		if(ListUtils.isNotEmpty(baseIssueModelList)) {
			for (BaseIssueModel baseIssueModel : baseIssueModelList) {
				if(baseIssueModel instanceof CertStatusModel) {
					CertStatusModel certStatusModel =  (CertStatusModel)baseIssueModel;
					int certStatus =  certStatusModel.getCertStatus();
					//吊销或冻结的证书需保存；其余状态的证书收集至列表中，调接口批量删除
					if(certStatus == CertStatusEnum.REVOKED.value || certStatus == CertStatusEnum.FROZEN.value) {
						// The entity copies the issuer hashes from the CertId, and the certificate
						// and its issuer share one creation time.
						CertIssuerEntity issuer = new CertIssuerEntity();
						issuer.setIssuerIdHash(certStatusModel.getCertId().getIssuerIdHash());
						issuer.setIssuerNameHash(certStatusModel.getCertId().getIssuerNameHash());
						issuer.setHashAlogorithm(certStatusModel.getCertId().getHashAlogorithm());
						issuer.setIssuerPubkeyHash(certStatusModel.getCertId().getIssuerPubkeyHash());
						
						CertStatusEntity certStatusEntity=new CertStatusEntity();
						certStatusEntity.setCertSn(certStatusModel.getCertId().getCertSn());
						certStatusEntity.setStatus(certStatus);
						certStatusEntity.setRevokedReason(certStatusModel.getStatusReasonCode());
						logger.debug("收到证书SN=[{}]，状态为[{}]",certStatusModel.getCertId().getCertSn(),certStatus);
						certStatusEntity.setRevokedTime(certStatusModel.getStatusTime());
						certStatusEntity.setBeforeTime(certStatusModel.getBeforTime());
						certStatusEntity.setEndTime(certStatusModel.getEndTime());
						certStatusEntity.setIssuer(issuer);
						certStatusEntity.setIssuerIdHash(issuer.getIssuerIdHash());
						Date date = new Date();
						certStatusEntity.setCreatetime(date);
						certStatusEntity.getIssuer().setCreatetime(date);
						// With the cache on, each kept certificate becomes two maps collected for
						// one bulk call after the loop; otherwise each is written to the DAO at
						// once.
						if(Constants.IS_REDIS_CACHE) {
							userCertList.add(buildUserCertMap(certStatusModel));
							issuerCertList.add(buildIssuerCertMap(certStatusModel.getCertId()));
							
						}else {
							certStatusDao.updateCertStatus(certStatusEntity);
						}
					}else {
						logger.debug("收到证书SN=[{}]，状态为[{}]",certStatusModel.getCertId().getCertSn(),certStatus);
						// Any status other than revoked or frozen only queues the serial number
						// for deletion.
						normalSnList.add(certStatusModel.getCertId().getCertSn());
					}
				}
			}
			// Issuers are written before user certificates, and deletions run last; each call gets
			// its list even when it is empty.
			if(Constants.IS_REDIS_CACHE) {
				certStatusCache.addORUpdateIssuerCerts(issuerCertList);
				certStatusCache.addORUpdateUserCerts(userCertList);
				certStatusCache.delUserCerts(normalSnList);
			}else {
				certStatusDao.delUserCert(normalSnList);
			}
		}
		return 1;
	}
	

	private Map<String,Object> buildIssuerCertMap(CertId certId){
		
			Map<String,Object>  map =  new HashMap<>();
			// Only the hash algorithm, name hash and key hash go into the map; the issuer id hash
			// is not included.
			map.put("hashAlogrithm",certId.getHashAlogorithm());
			map.put("issuerNameHash",certId.getIssuerNameHash());
			map.put("issuerKeyHash",certId.getIssuerPubkeyHash());
			
		return map;
	}
	
	private Map<String,Object>  buildUserCertMap(CertStatusModel certStatusModel){
		
			Map<String,Object> map =  new HashMap<>();
			// Times are stored as epoch milliseconds; a null status time or end time throws
			// NullPointerException here.
			map.put("revokedTime",certStatusModel.getStatusTime().getTime());
			map.put("certSn",certStatusModel.getCertId().getCertSn());
			map.put("revokedReason",certStatusModel.getStatusReasonCode());
			map.put("endTime",certStatusModel.getEndTime().getTime()) ;
		
			return  map;
	}
	
	/**
	 * updateRootCertStatus   更新根CA证书状态
	 * @param issueObjList   更新证书列表
	 * @return int
	 */
	private int updateRootCertStatus(List<BaseIssueModel> issueObjList) {
		int updateCode=0;
		try {
			// Only the last list element is used, and it must be a CertModel; a failed cast or any
			// failure while writing is caught and yields 0.
			CertModel certModel  =    (CertModel)issueObjList.get(issueObjList.size()-1);
			X509Certificate rootCa = certModel.getCertificate();
			// The root joins the shared static chain before the file is written, so it stays there
			// if the write fails; the file receives the whole accumulated chain each time.
			Constants.ISSUERCERT.add(rootCa);
			logger.debug("开始更新CA证书链");
			P7bUtils.writeCertsToFile(Constants.ISSUERCERT, ConfigUtils.getConfigPath(env)+"tempCa.p7b");
			logger.debug("更新CA证书链成功");
			updateCode = 1;
		}catch (Exception e) {
			logger.error("证书写入失败",e);
		}
		return updateCode;
	}

}
