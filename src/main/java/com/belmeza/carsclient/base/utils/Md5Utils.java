/*
 * Hashes a string with MD5 and returns the digest as hex digits, lower or upper case as requested.
 */
package com.belmeza.carsclient.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils
{
    //MD5 of the UTF-8 bytes as 32 hex chars
    public static String MD5Encode(String text, boolean lowerCase)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
            {
                // The & 0xff mask makes each byte non-negative, so it gives exactly two digits:
                // byte -1 becomes "ff" rather than "ffffffff".
                sb.append(String.format(lowerCase ? "%02x" : "%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e)
        {
            // Every Java platform is required to provide MD5, so this is rethrown unchecked rather
            // than declared.
            throw new IllegalStateException(e);
        }
    }
}
