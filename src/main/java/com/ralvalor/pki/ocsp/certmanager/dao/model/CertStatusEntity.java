/*
 * Maps one row of cert_revoke_status_tab through nutz annotations, holding a certificate's serial,
 * issuer id hash, status code, revocation time and reason, and validity window. The serial is the
 * @Name key, which the DAOs rely on for insertORUpdate and lookups, and issuerIdHash ties the row
 * to the CertIssuerEntity kept in issuer. UpdateCertStatusDao writes the issuer and this entity
 * together, and its expiry purge deletes rows by end_time.
 */
package com.ralvalor.pki.ocsp.certmanager.dao.model;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.One;
import org.nutz.dao.entity.annotation.Table;

@Table("cert_revoke_status_tab")
public class CertStatusEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Name
    @Column("cert_sn")
    @Comment("证书序列号")
    @ColDefine(type = ColType.VARCHAR, width = 40, notNull = true)
    private String certSn;
    
    /**
     * Same 40-character, non-null shape as CertIssuerEntity.issuerIdHash, which it has to equal
     * for the issuer link to resolve.
     */
    @Column("issuer_id_hash")
    @Comment("发布者标识Hash")
    @ColDefine(type = ColType.VARCHAR, width = 40, notNull = true)
    private String issuerIdHash;
    
    /**
     * A primitive int, so a status that was never set is stored as 0 rather than NULL;
     * revokedReason behaves the same way.
     */
    @Column("status")
    @Comment("状态")
    @ColDefine(type = ColType.INT, width = 4)
    private int status;
    
    /**
     * The field name differs from its column revoke_time, so conditions and SQL must use the
     * column name.
     */
    @Column("revoke_time")
    @Comment("撤销时间")
    @ColDefine(type = ColType.TIMESTAMP)
    private Date revokedTime;
    
    @Column("revoke_reason")
    @Comment("撤销原因")
    @ColDefine(type = ColType.INT, width = 4)
    private int revokedReason;
    
    @Column("before_time")
    @Comment("开始时间")
    @ColDefine(type = ColType.TIMESTAMP)
    private Date beforeTime;
    
    /**
     * deleteExpireCert compares this column with the current time: a row whose end_time is earlier
     * is deleted, and a row with a NULL end_time never matches.
     */
    @Column("end_time")
    @Comment("结束时间")
    @ColDefine(type = ColType.TIMESTAMP)
    private Date endTime;
    
    @Column
    @Comment("证书发布者")
    @One(field = "issuerIdHash", key = "issuerIdHash")
    private CertIssuerEntity issuer;

    /**
     * @return the certSn
     */
    public String getCertSn()
    {
        return certSn;
    }

    /**
     * @param certSn the certSn to set
     */
    public void setCertSn(String certSn)
    {
        this.certSn = certSn;
    }

    /**
     * @return the issuerIdHash
     */
    public String getIssuerIdHash()
    {
        return issuerIdHash;
    }

    /**
     * @param issuerIdHash the issuerIdHash to set
     */
    public void setIssuerIdHash(String issuerIdHash)
    {
        this.issuerIdHash = issuerIdHash;
    }

    /**
     * @return the status
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * @return the revokedTime
     */
    public Date getRevokedTime()
    {
        return revokedTime;
    }

    /**
     * @param revokedTime the revokedTime to set
     */
    public void setRevokedTime(Date revokedTime)
    {
        this.revokedTime = revokedTime;
    }

    /**
     * @return the revokedReason
     */
    public int getRevokedReason()
    {
        return revokedReason;
    }

    /**
     * @param revokedReason the revokedReason to set
     */
    public void setRevokedReason(int revokedReason)
    {
        this.revokedReason = revokedReason;
    }

    /**
     * @return the beforeTime
     */
    public Date getBeforeTime()
    {
        return beforeTime;
    }

    /**
     * @param beforeTime the beforeTime to set
     */
    public void setBeforeTime(Date beforeTime)
    {
        this.beforeTime = beforeTime;
    }

    /**
     * @return the endTime
     */
    public Date getEndTime()
    {
        return endTime;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    /**
     * @return the issuer
     */
    public CertIssuerEntity getIssuer()
    {
        return issuer;
    }

    /**
     * @param issuer the issuer to set
     */
    public void setIssuer(CertIssuerEntity issuer)
    {
        this.issuer = issuer;
    }

    @Override
    public String toString()
    {
        // The issuer is printed through its own toString, or as null when none is set.
        return "CertStatusEntity [certSn=" + certSn + ", issuerIdHash=" + issuerIdHash 
                + ", status=" + status + ", revokedTime=" + revokedTime 
                + ", revokedReason=" + revokedReason + ", beforeTime=" + beforeTime 
                + ", endTime=" + endTime + ", issuer=" + issuer + "]";
    }
}
