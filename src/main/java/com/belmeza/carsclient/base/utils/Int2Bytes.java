/*
 * Converts an int to four bytes, highest first, e.g. 258 becomes 0, 0, 1, 2.
 */
package com.belmeza.carsclient.base.utils;

public class Int2Bytes
{
    //4 bytes, big-endian
    public static byte[] int2ByteArray(int value)
    {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
