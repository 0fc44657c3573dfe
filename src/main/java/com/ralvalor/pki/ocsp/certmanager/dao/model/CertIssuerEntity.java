package com.ralvalor.pki.ocsp.certmanager.dao.model;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * One row per issuer. CaCertQueryDao inserts these rows and UpdateCertStatusDao upserts them.
 */
@Table("cert_issuer_id_tab")
public class CertIssuerEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Name
    @Column("issuer_id_hash")
    @Comment("发布者标识Hash")
    @ColDefine(type = ColType.VARCHAR, width = 40, notNull = true)
    private String issuerIdHash;
    
    /**
     * The column name is spelled hash_alogorithm. The raw SQL in queryCaDigestAlg depends on that
     * exact spelling.
     */
    @Column("hash_alogorithm")
    @Comment("hash算法")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    private String hashAlogorithm;
    
    /**
     * This column and issuer_pubkey_hash are nullable, up to 128 characters, and matched together
     * by isExistIssuerInfo.
     */
    @Column("issuer_name_hash")
    @Comment("发布者名称Hash")
    @ColDefine(type = ColType.VARCHAR, width = 128)
    private String issuerNameHash;
    
    @Column("issuer_pubkey_hash")
    @Comment("发布者公钥Hash")
    @ColDefine(type = ColType.VARCHAR, width = 128)
    private String issuerPubkeyHash;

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
     * @return the hashAlogorithm
     */
    public String getHashAlogorithm()
    {
        return hashAlogorithm;
    }

    /**
     * @param hashAlogorithm the hashAlogorithm to set
     */
    public void setHashAlogorithm(String hashAlogorithm)
    {
        this.hashAlogorithm = hashAlogorithm;
    }

    /**
     * @return the issuerNameHash
     */
    public String getIssuerNameHash()
    {
        return issuerNameHash;
    }

    /**
     * @param issuerNameHash the issuerNameHash to set
     */
    public void setIssuerNameHash(String issuerNameHash)
    {
        this.issuerNameHash = issuerNameHash;
    }

    /**
     * @return the issuerPubkeyHash
     */
    public String getIssuerPubkeyHash()
    {
        return issuerPubkeyHash;
    }

    /**
     * @param issuerPubkeyHash the issuerPubkeyHash to set
     */
    public void setIssuerPubkeyHash(String issuerPubkeyHash)
    {
        this.issuerPubkeyHash = issuerPubkeyHash;
    }
}
