package com.belmeza.carsclient.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.utils.MapUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.Test;

/** Job 16: each request is packed as PROTOCOL.md lays it out. */
public class SocketRequestTest extends AppTest {

    private static byte[] pack(int type, Bundle b) {
        return SocketRequest.getInstance().getPackedRequestData(type, b).array();
    }

    /** The frame the protocol asks for around this payload; sum: the checksum of types 1-3, else -1. */
    private static byte[] frame(int type, byte[] p, boolean sum) {
        int v = 0;
        for (byte x : p) {
            v += x & 0xFF;
        }
        v = sum ? v * 1319 ^ 0x52324432 : -1;
        return ByteBuffer.allocate(p.length + 10).put((byte) 0x7E).put((byte) 0xFE).put((byte) type)
                .putShort((short) p.length).put(p).putInt(v).put((byte) 0x0D).array();
    }

    static byte[] cat(Object... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (Object p : parts) {
            byte[] b = p instanceof byte[] ? (byte[]) p : p instanceof Integer ? ByteBuffer.allocate(4).putInt((Integer) p).array()
                    : p instanceof Byte ? new byte[]{(Byte) p} : ((String) p).getBytes(UTF_8);
            o.write(b, 0, b.length);
        }
        return o.toByteArray();
    }

    static byte[] pad(String s, int n) {
        return Arrays.copyOf(s.getBytes(UTF_8), n);
    }

    private static String md5(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
    }

    private static Bundle bundle(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            b.putString(kv[i], kv[i + 1]);
        }
        return b;
    }

    @Test
    public void checksummedRequests() throws Exception {
        String phone = "13900001234";
        assertArrayEquals(frame(1, cat(phone, (byte) 0), true), pack(1, bundle("PhoneNumble", phone)));
        assertArrayEquals(frame(2, cat(phone, (byte) 0, md5("pw1234"), "Ab3x"), true),
                pack(2, bundle("user_name", phone, "user_psw", "pw1234", "user_code", "Ab3x")));
        assertArrayEquals(frame(3, cat(phone, (byte) 0, md5("密码1")), true), pack(3, bundle("USERNAME", phone, "USERPSW", "密码1")));
    }

    @Test
    public void fixedWidthRequests() throws Exception {
        assertArrayEquals(frame(11, cat("13900001234", (byte) 0), false), pack(11, bundle("userName", "13900001234")));
        assertArrayEquals(frame(12, cat(new byte[31], pad("宠物名字", 31), pad("旺财", 31)), false),
                pack(12, bundle("old_ask", "", "new_issue", "宠物名字", "new_ask", "旺财")));
        assertArrayEquals(frame(13, cat(pad("旺财", 31), "13900001234", (byte) 0, md5("new123")), false),
                pack(13, bundle("old_ask", "旺财", "userName", "13900001234", "new_psw", "new123")));
        assertArrayEquals(frame(14, cat(md5("old123"), md5("new123")), false), pack(14, bundle("old_psw", "old123", "new_psw", "new123")));
    }

    @Test
    public void emptyPositionAndMessageRequests() {
        for (int t : new int[]{0, 4, 8}) {
            assertArrayEquals(frame(t, new byte[0], false), pack(t, null));
        }
        Bundle near = new Bundle();
        near.putParcelable("LatLng", new LatLng(30.27415, 120.15515));
        near.putByte("Scale", (byte) 2);
        byte[] f = pack(5, near);
        assertArrayEquals(frame(5, Arrays.copyOfRange(f, 5, 14), false), f);
        ByteBuffer p = ByteBuffer.wrap(f);
        assertEquals(2, p.get(13));
        double lon = p.getInt(5) / 1e5, lat = p.getInt(9) / 1e5;
        assertTrue("sent as WGS-84", Math.abs(lon - 120.15515) > 1e-3);
        LatLng back = MapUtils.convertLatLng(lat, lon);
        assertEquals(30.27415, back.latitude, 2e-5);
        assertEquals(120.15515, back.longitude, 2e-5);

        Bundle call = bundle("msg", "13900001234西湖到灵隐寺");
        call.putDouble("startLatitude", 30.25);
        call.putDouble("startLongitude", 120.5);
        call.putDouble("endLatitude", 30.125);
        call.putDouble("endLongitude", 120.75);
        assertArrayEquals(frame(7, cat(12050000, 3025000, 12075000, 3012500, "13900001234西湖到灵隐寺"), false), pack(7, call));

        assertArrayEquals(frame(15, cat("2024-03-01 00:00:00", "2024-03-05 23:59:59"), false),
                pack(15, bundle("startTime", "2024-03-01", "endTime", "2024-03-05")));

        Bundle fast = bundle("callingMsg", "西湖边");
        fast.putStringArrayList("deviceSN", new ArrayList<>(List.of("SN001", "SN0000002")));
        assertArrayEquals(frame(16, cat((byte) 2, pad("SN001", 9), pad("SN0000002", 9), "西湖边"), false), pack(16, fast));
    }
}
