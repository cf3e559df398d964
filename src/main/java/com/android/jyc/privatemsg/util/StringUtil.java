/*
 * Reduces a phone string to its digits only.
 */
package com.android.jyc.privatemsg.util;

public class StringUtil {

    /**
     * 提取字符串中的数字。 用于过滤号码
     * @param strObj
     * @return
     */
    public static String extractNumeral(String strObj) {
        if (strObj.contains("+86")) {
            strObj = strObj.substring(3);
        }
        // Splitting on each non-digit and joining the pieces keeps only digits, e.g. "+86
        // 138-0000" becomes " 138-0000", then "1380000".
        String[] str = strObj.split("\\D");
        StringBuffer bf = new StringBuffer();
        for (int i = 0; i < str.length; i++) {
            bf.append(str[i]);
        }
        return bf.toString();
    }
}
