/*
 * Base class for Nutz-mapped entities that gives each subclass a createtime field mapped to a
 * TIMESTAMP column. Nothing here fills the field, so it stays null until set.
 */
package com.ralvalor.pki.ocsp.certmanager.dao.model;

import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;

/**
 * 实体基类
 */
public class BaseEntity
{
    @Column("createtime")
    @Comment("创建时间")
    @ColDefine(type = ColType.TIMESTAMP)
    private Date createtime;

    public Date getCreatetime()
    {
        return createtime;
    }

    public void setCreatetime(Date createtime)
    {
        this.createtime = createtime;
    }
}
