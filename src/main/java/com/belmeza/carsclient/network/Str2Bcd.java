/*
 * Converts between hex-digit strings and packed bytes holding two digits each, high nibble first.
 * str2Bcd left-pads odd-length input with '0', and bcd2Str writes each byte back as two uppercase
 * hex characters.
 */
package com.belmeza.carsclient.network;

public class Str2Bcd {

    public static  byte[] str2Bcd(String asc) {
        int len = asc.length();
        int mod = len % 2;
        if (mod != 0) {
            asc = "0" + asc;
            len = asc.length();
        }

        byte abt[] = new byte[len];
        byte bbt[] ;
        // This guard only matters for an empty string, which yields an empty array. For example,
        // "123" is padded to "0123" and becomes {0x01, 0x23}.
        if (len >= 2) {
            len = len / 2;
        }
        bbt = new byte[len];
        abt = asc.getBytes();
        int j, k;

        for (int p = 0; p < asc.length() / 2; p++) {
            if ((abt[2 * p] >= '0') && (abt[2 * p] <= '9')) {
                j = abt[2 * p] - '0';
            } else if ((abt[2 * p] >= 'a') && (abt[2 * p] <= 'z')) {
                j = abt[2 * p] - 'a' + 0x0a;
            } else {
                // Any character that is neither a digit nor a lowercase letter takes this branch,
                // so an uppercase 'F' gives 15.
                j = abt[2 * p] - 'A' + 0x0a;
            }

            if ((abt[2 * p + 1] >= '0') && (abt[2 * p + 1] <= '9')) {
                k = abt[2 * p + 1] - '0';
            } else if ((abt[2 * p + 1] >= 'a') && (abt[2 * p + 1] <= 'z')) {
                k = abt[2 * p + 1] - 'a' + 0x0a;
            } else {
                k = abt[2 * p + 1] - 'A' + 0x0a;
            }

            bbt[p] = (byte) ((j << 4) + k);
            System.out.format("%02X\n", bbt[p]);
        }
        return bbt;
    }


    /**
     * bcd数组转换为字符串数据
     */
    public static String bcd2Str(byte[] bytes){
        // Two characters are written per byte. For example, {0x01, 0x23} gives "0123", and nibbles
        // 10 to 15 print as 'A' to 'F'.
        char temp[]=new char[bytes.length*2],val;

        for(int i=0;i<bytes.length;i++){
            val = (char)(((bytes[i]& 0xf0) >> 4)& 0x0f);
            temp[i*2] = (char)(val > 9 ?val + 'A' -10:val + '0');

            val = (char)(bytes[i] & 0x0f);
            temp[i*2 + 1] = (char)(val > 9 ?val + 'A' -10:val + '0');
        }
        return new String(temp);
    }
}
