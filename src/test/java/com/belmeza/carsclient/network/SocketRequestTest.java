/*
 * Checks the bytes SocketRequest packs for each request type against frames built by hand. The
 * expected frames show the field order, which strings go through md5, how fixed-width fields are
 * padded or cut, and how coordinates become integers.
 */
package com.belmeza.carsclient.network;

import static org.junit.Assert.assertArrayEquals;

import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.utils.GCJ2WGSUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Each request is packed as the socket protocol lays it out. */
public class SocketRequestTest extends AppTest {

    /**
     * array() returns the whole backing array whatever the buffer's position or limit, so a buffer
     * allocated larger than its frame would fail these comparisons.
     */
    private static byte[] pack(int type, Bundle b) {
        return SocketRequest.getInstance().getPackedRequestData(type, b).array();
    }

    /**
     * Arguments alternate key and value; an odd count throws at kv[i + 1].
     */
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
        // USERPSW arrives already hashed and appears as md5 only once, while type 2 hashes its
        // plain user_psw itself.
        assertArrayEquals(frame(3, cat(phone, (byte) 0, md5("密码1")), true), pack(3, bundle("USERNAME", phone, "USERPSW", md5("密码1"))));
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
    public void fixedWidthFieldsTakeOtherLengths() throws Exception {
        // A seven-digit name is padded to the 12 bytes that an 11-digit name plus its zero byte
        // fill. The 14-character name below goes out whole with its zero byte, so this width is a
        // minimum, not a cut.
        assertArrayEquals(frame(11, pad("1380000", 12), false), pack(11, bundle("userName", "1380000")));
        assertArrayEquals(frame(11, cat("13800000000123", (byte) 0), false), pack(11, bundle("userName", "13800000000123")));
        String longText = "你最喜欢的一种水果叫什么名字"; // 42 bytes, cut to the 31-byte field
        assertArrayEquals(frame(12, cat(new byte[31], pad(longText, 31), pad("旺财", 31)), false),
                pack(12, bundle("old_ask", "", "new_issue", longText, "new_ask", "旺财")));
        assertArrayEquals(frame(13, cat(pad(longText, 31), "admin", (byte) 0, md5("new123")), false),
                pack(13, bundle("old_ask", longText, "userName", "admin", "new_psw", "new123")));
    }

    @Test
    public void emptyPositionAndMessageRequests() {
        assertArrayEquals(frame(0, new byte[0], false), pack(0, null));
        Bundle near = new Bundle();
        near.putParcelable("LatLng", new LatLng(30.27415, 120.15515));
        near.putByte("Scale", (byte) 2);
        Map<String, Double> wgs = GCJ2WGSUtil.delta(30.27415, 120.15515); // sent as WGS-84
        // Each converted degree value is scaled by 100000 and truncated to an int, longitude
        // before latitude, and the scale byte follows.
        assertArrayEquals(frame(5, cat((int) (wgs.get("lon") * 100000), (int) (wgs.get("lat") * 100000), (byte) 2), false), pack(5, near));

        Bundle call = bundle("msg", "13900001234西湖到灵隐寺");
        // These values are exact in binary, so 120.5 times 100000 is exactly 12050000 and
        // truncation cannot lose a unit. They also show that type 7 sends the given values
        // unconverted, start before end.
        call.putDouble("startLatitude", 30.25);
        call.putDouble("startLongitude", 120.5);
        call.putDouble("endLatitude", 30.125);
        call.putDouble("endLongitude", 120.75);
        assertArrayEquals(frame(7, cat(12050000, 3025000, 12075000, 3012500, "13900001234西湖到灵隐寺"), false), pack(7, call));

        // Only dates are given; the start is widened to the first second of its day and the end to
        // the last.
        assertArrayEquals(frame(15, cat("2024-03-01 00:00:00", "2024-03-05 23:59:59"), false),
                pack(15, bundle("startTime", "2024-03-01", "endTime", "2024-03-05")));

        Bundle fast = bundle("callingMsg", "西湖边");
        fast.putStringArrayList("deviceSN", new ArrayList<>(List.of("SN001", "SN0000002")));
        // The leading byte counts the serial numbers, each padded to 9 bytes (SN0000002 fills its
        // field exactly), and the free text follows.
        assertArrayEquals(frame(16, cat((byte) 2, pad("SN001", 9), pad("SN0000002", 9), "西湖边"), false), pack(16, fast));
    }
}
