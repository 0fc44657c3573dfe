/*
 * Maps the numeric database type codes read from configuration to names; getDescFromType does the
 * lookup from code to name.
 */
package com.ralvalor.pki.ocsp.dao.bean;

public enum DatabaseTypeEnum {

    MYSQL(1,"mysql"),
    SQLITE(2,"sqlite"),
    POSTGRESQL(3,"postgresql");
    
    public int type;
    
    public String typeStr;
    
    DatabaseTypeEnum(int type,String typeStr){
        this.type=type;
        this.typeStr=typeStr;
    }

    /**
     * Scans the constants in order. An unmatched code, such as 4, throws instead of returning
     * null.
     */
    public static String getDescFromType(int type){
        for (DatabaseTypeEnum element : DatabaseTypeEnum.values()) {
            if(element.type == type){
                return element.typeStr;
            }
        }
        throw new IllegalArgumentException(String.format("DatabaseTypeEnum 枚举转换异常[type=%s]", type));
    }
    
}
