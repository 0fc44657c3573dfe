/*
 * One certificate status entry from CA synchronization: its CertId, the validity start and end,
 * the time the status took effect, a status code and a reason code. It extends BaseIssueModel so
 * these entries share a list type with CertModel.
 */
package com.ralvalor.pki.ocsp.certmanager.service.model;

import java.util.Date;

/**
 * CA同步的证书状态
 */
public class CertStatusModel extends BaseIssueModel {

    private CertId certId;

    private Date beforTime;

    private Date endTime;

    private Date statusTime;

    /**
     * certStatus and statusReasonCode are primitive ints, so unset values read as 0, and no range
     * check is made here.
     */
    private int certStatus;

    private int statusReasonCode;

    public CertId getCertId() {
        return certId;
    }

    public void setCertId(CertId certId) {
        this.certId = certId;
    }

    public Date getBeforTime() {
        return beforTime;
    }

    public void setBeforTime(Date beforTime) {
        this.beforTime = beforTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(Date statusTime) {
        this.statusTime = statusTime;
    }

    public int getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(int certStatus) {
        this.certStatus = certStatus;
    }

    public int getStatusReasonCode() {
        return statusReasonCode;
    }

    public void setStatusReasonCode(int statusReasonCode) {
        this.statusReasonCode = statusReasonCode;
    }
}
