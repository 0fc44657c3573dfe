/*
 * Millisecond epoch helpers; longToDate turns a stored millisecond value back into a Date.
 */
package com.ralvalor.pki.ocsp.core.ocsp.util;

import java.util.Date;

public class DateTimeUtil {

    /**
     * 当前时间，SQLite中时间字段以毫秒数保存
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static Date longToDate(long time) {
        return new Date(time);
    }
}
