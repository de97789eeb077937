/*
 * Converts between hex text, bytes and decimal numbers for device commands. It turns hex strings
 * into bytes and bytes back into hex, turns text into hex, pads commands with zeros to
 * 32-character blocks, and turns decimal strings into 8- or 4-digit hex fields.
 */
package com.mivivex.ble_plugin.utils;

import android.util.Log;

public class StringUtils {

    /**
     * 16进制字符串转byte数组
     **/
    public static byte[] hexStr2Bytes(String src) {
        char[] hexChars = src.toCharArray();
        // With an odd-length input, the last character is dropped.
        int iLen = src.length() / 2;    //计算长度
        byte[] ret = new byte[iLen];    //分配存储空间

        for (int i = 0; i < iLen; i++) {
            int pos = i * 2;
            // Expects uppercase hex digits, because indexOf searches an uppercase table. For
            // example, "1F" gives 1*16+15 = 31.
            ret[i] = (byte) ("0123456789ABCDEF".indexOf(hexChars[pos]) * 16 + "0123456789ABCDEF".indexOf(hexChars[pos + 1]) & 0xFF);
        }

        return ret;

    }

    /**
     * String 转16进制
     **/
    public static String str2HexStr(String str) {

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // Uses the platform default charset. For example, "A" is byte 0x41 and gives "41".
        byte[] bs = str.getBytes();
        int bit;

        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }

    /**
     * byte 转 16进制
     **/
    public static String byte2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        // Masking with 0xFF makes negative bytes positive, so (byte) -1 becomes 255, then "ff",
        // then "FF" after uppercasing. A one-digit result such as 5 is padded to "05".
        for (byte item : bytes) {
            //将byte转换为int
            int value = item & 0xFF;
            //int转16进制
            String hex = Integer.toHexString(value);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * byte 转 16进制
     **/
    public static String byte2HexStrs(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            // Performs the same conversion as byte2HexStr, written as an indexed loop.
            String hex = Integer.toHexString(bytes[i]&0xFF);
            if(hex.length()==1){
                hex = '0'+hex;
            }
            sb.append(hex);
        }

        return sb.toString().toUpperCase().trim();
    }

    /***
     *规范指令16进制类型（32的倍数）
     ***/
    public static String cmdFormat(String msg){
        Log.e("-*-------0",msg.length()+"-"+msg);
        //判断内容的长度是否是32的倍数，不够则往后面添0
        if((msg.length() % 32) != 0){
            // For a 40-character msg, 40 % 32 = 8, so 24 zeros are appended to reach 64
            // characters. An empty msg is left unchanged.
            int additionalLen = 32 - (msg.length() % 32);
            StringBuilder msgBuilder = new StringBuilder(msg);
            for (int i = 0; i < additionalLen; i++) {
                msgBuilder.append("0");
            }
            msg = msgBuilder.toString();
        }
        Log.e("-*-------1",msg.length()+"-"+msg);
        return msg;
    }

    /***
     *规范指令字节数值为8位16进制类型(十进制转换16进制)
     ***/
    public static String paddedHexString(String decimalStr){
        String paddedHexStr = "";
        // For example, "255" becomes "FF" and then "000000FF". Hex longer than 8 digits is not
        // cut, and a negative value becomes 16 hex digits from Long.toHexString.
        try {
            // 将字符串转换为整数
            long longValue = Long.parseLong(decimalStr);

            // 将整数转换为16进制字符串
            String hexString = Long.toHexString(longValue).toUpperCase();

            // 使用格式化字符串填充
            paddedHexStr = String.format("%8s", hexString).replace(' ', '0');

            Log.e("------------------",hexString+"-"+paddedHexStr+"-");
        } catch (NumberFormatException e) {
            // A non-numeric input only prints the error, and the method returns "".
            System.out.println("无法将字符串转换为数字: " + e.getMessage());
        }
        return paddedHexStr;
    }

    public static String paddedHexStrings(String decimalStr){
        Log.e("rrrrrrrrrrrrrrrrrr",decimalStr+"-");
        String paddedHexStr = "";
        // Uses the same steps with a four-digit width: "10" becomes "A" and then "000A", while
        // "4660" gives "1234".
        try {
            // 将字符串转换为整数
            long longValue = Long.parseLong(decimalStr);

            // 将整数转换为16进制字符串
            String hexString = Long.toHexString(longValue).toUpperCase();

            // 使用格式化字符串填充
            paddedHexStr = String.format("%4s", hexString).replace(' ', '0');

            Log.e("------------------",hexString+"-"+paddedHexStr+"-");
        } catch (NumberFormatException e) {
            System.out.println("无法将字符串转换为数字: " + e.getMessage());
        }
        return paddedHexStr;
    }

}
