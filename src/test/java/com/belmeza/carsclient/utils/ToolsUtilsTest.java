package com.belmeza.carsclient.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeza.carsclient.base.utils.Int2Bytes;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

/** Job 16: the byte helpers the protocol rests on (big-endian ints and shorts, zero-padded text) and the phone check. */
public class ToolsUtilsTest {

    @Test
    public void conversionsAndPhoneCheck() {
        for (int v : new int[]{0x01020304, -2, Integer.MIN_VALUE, 3027415}) {
            byte[] b = ToolsUtils.intToByteArray(v);
            assertArrayEquals(ByteBuffer.allocate(4).putInt(v).array(), b);
            assertArrayEquals(b, Int2Bytes.int2ByteArray(v));
            assertEquals(v, ToolsUtils.byteArrayToInt(b));
        }
        assertEquals(258, ToolsUtils.byteToShort(new byte[]{1, 2}));
        assertEquals(-2, ToolsUtils.byteToShort(new byte[]{(byte) 0xFF, (byte) 0xFE}));
        assertEquals("浙A1", ToolsUtils.STR(Arrays.copyOf("浙A1".getBytes(UTF_8), 10)));
        assertEquals("AB", ToolsUtils.STR(new byte[]{'A', 'B', 0, 'C'}));
        assertEquals("", ToolsUtils.STR(new byte[3]));
        assertTrue(ToolsUtils.isMobileNO("13912345678"));
        for (String s : new String[]{"12912345678", "1391234567", "139123456789", "1391234567a", "", null}) {
            assertFalse(s, ToolsUtils.isMobileNO(s));
        }
    }
}
