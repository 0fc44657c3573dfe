/*
 * Contract for applying one batch of CA-synchronized items whose kind is chosen by certType.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import com.ralvalor.pki.ocsp.certmanager.service.model.BaseIssueModel;

import java.util.List;

public interface UpdateCertStatusService {

    /**
     * 更新证书状态（4）或根证书（0），成功返回0，失败返回1
     */
    int updateCertStatus(int certType, List<BaseIssueModel> baseIssueModelList);
}
