/*
 * Left-pads a string with zeros to a given width.
 */
package com.mivivex.ble_plugin.utils;

import android.text.TextUtils;

public class SdkStringUtils {

    /**
     * 字符串左填充 方法
     * @param origStr 原始字符串
     * @param size 填充后的长度
     */
    public static String setPadStart(String origStr, int size){
        String fillStr = "";
        String stringFormat = "%s";
        if(!TextUtils.isEmpty(origStr) && size >= 1){
            // 字符串长度达到要填充的长度时，直接返回原字符串内容
            stringFormat = "%" + size + "s";
            // For example, ("7", 3) formats to "  7" and then becomes "007". Spaces already in
            // origStr also become '0'. An empty origStr or a size below 1 returns "", and a string
            // already at the width is returned as is.
            fillStr = String.format(stringFormat, origStr);
            fillStr = fillStr.replace(' ','0');
        }
        return fillStr;
    }

}
