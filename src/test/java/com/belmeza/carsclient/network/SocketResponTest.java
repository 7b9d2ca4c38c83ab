/*
 * Feeds SocketRespon hand-built payloads by type, then checks the entity it posts on EventBus and
 * the shared lists in App that some replies fill. reply returns the last event posted during its
 * one call, or null if none was posted. CAR and TRIP are one nearby-car record and one
 * trip-history record; they are repeated to build replies with several records.
 */
package com.belmeza.carsclient.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.belmeza.carsclient.App;
import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.base.utils.SharedPrefUtils;
import com.belmeza.carsclient.entity.CallOrderCancelEntity;
import com.belmeza.carsclient.entity.CallVehiclesEntity;
import com.belmeza.carsclient.entity.ErrMsgEntity;
import com.belmeza.carsclient.entity.LoginResponEntity;
import com.belmeza.carsclient.entity.NearbyVehiclesEntity;
import com.belmeza.carsclient.entity.NearbyVehiclesUpdataEntity;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.entity.PasswordModifyEntity;
import com.belmeza.carsclient.entity.PasswordProtectAskEntity;
import com.belmeza.carsclient.entity.PasswordResetEntity;
import com.belmeza.carsclient.entity.PasswordSetProtectAskEntity;
import com.belmeza.carsclient.entity.RegisterEntity;
import com.belmeza.carsclient.entity.RegisterResponseEntity;
import com.belmeza.carsclient.entity.VehicleStatusEntity;
import com.belmeza.carsclient.entity.VehiclesOrderHistory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** Each reply is parsed into the entity the screens receive. */
public class SocketResponTest extends AppTest {
    /**
     * A car record holds the plate, serial and phone in 10-, 9- and 12-byte fields, then longitude
     * and latitude as degrees times 100000, then a two-byte heading that reads 0 * 256 + 90 = 90.
     */
    private static final byte[] CAR = cat(pad("浙A12345", 10), pad("SN0000001", 9), pad("13800000001", 12), 12015515, 3027415, new byte[]{0, 90});
    private static final byte[] TRIP = cat(pad("浙A12345", 10), "2024-03-01 08:30:00", 12015515, 3027415, 12016515, 3028415);

    /** What the reply posts (the last event), or null. */
    @SuppressWarnings("unchecked")
    private static <T> T reply(int type, byte... payload) {
        // The collector is registered only around this one call, so events from earlier replies
        // cannot become the result.
        Events e = events();
        SocketRespon.getInstance().UnpackResponedData(type, payload);
        EventBus.getDefault().unregister(e);
        return e.got.isEmpty() ? null : (T) e.got.get(e.got.size() - 1);
    }

    @Test
    public void accountReplies() {
        RegisterResponseEntity r = reply(1, cat((byte) 0, "Ab3x"));
        // Status 0 means the number may register and carries the code that follows it; with no
        // code bytes, as in the next reply, getCode gives ----.
        assertEquals("0 可以注册 Ab3x", r.getCmd() + " " + r.getDescribe() + " " + r.getCode());
        r = reply(1, (byte) 1);
        assertEquals("已经注册 ----", r.getDescribe() + " " + r.getCode());
        r = reply(1, (byte) 2);
        assertEquals("号码不合法", r.getDescribe());
        RegisterEntity reg = reply(2, (byte) 0);
        assertEquals("注册成功", reg.getDescribe());
        reg = reply(2, (byte) 2);
        assertEquals("注册码不对", reg.getDescribe());
        LoginResponEntity l = reply(3, (byte) 0);
        assertEquals(0, l.getMsg_code());
        // A successful login also stores the LoginSuccess flag in shared preferences.
        assertTrue(SharedPrefUtils.getBoolean("LoginSuccess"));
        l = reply(3, (byte) 1);
        assertEquals("用户名不存在", l.getMsg_info());
        l = reply(3, (byte) 2);
        assertEquals("密码错误", l.getMsg_info());
        PasswordProtectAskEntity q = reply(11, pad("宠物名字", 31));
        assertEquals("宠物名字", q.getIssue());
        // An empty payload still posts an entity, with an empty question.
        q = reply(11);
        assertEquals("", q.getIssue());
        PasswordSetProtectAskEntity set = reply(12, (byte) 0);
        PasswordResetEntity reset = reply(13, (byte) 1);
        PasswordModifyEntity modify = reply(14, (byte) 0);
        // For types 12 to 14 a status byte of 0 reads as success and 1 as failure.
        assertEquals("成功失败成功", set.getContent() + reset.getContent() + modify.getContent());
    }

    @Test
    public void rideReplies() {
        // A stale entry goes in first, to show that a full reply replaces
        // App.nearbyVehiclesEntities rather than extending it.
        App.nearbyVehiclesEntities.add(new NearbyVehiclesEntity("old", "old", "old", 0, 0, (short) 0));
        NearbyVehiclesEntity all = reply(5, cat((byte) 2, CAR, CAR));
        assertEquals(2, all.getNearbyVehiclesEntities().size());
        assertEquals(all.getNearbyVehiclesEntities(), App.nearbyVehiclesEntities);
        NearbyVehiclesEntity n = App.nearbyVehiclesEntities.get(1);
        assertEquals("浙A12345 SN0000001 13800000001 12015515 3027415 90",
                n.getCarNumber() + " " + n.getSN() + " " + n.getTelPhone() + " " + n.getLongitude() + " " + n.getLatitude() + " " + n.getOrientation());
        LatLng p = n.getLatLng();
        // The raw 12015515 is 120.15515 degrees; getLatLng moves it into map coordinates, so the
        // shown longitude differs by more than a thousandth of a degree.
        assertTrue("shown in map coordinates", Math.abs(p.longitude - 120.15515) > 1e-3);

        NearbyVehiclesUpdataEntity u = reply(6, cat(pad("SN0000001", 9), 12016000, 3027500, new byte[]{1, 4}));
        // The heading bytes 1 and 4 give 1 * 256 + 4 = 260.
        assertEquals("SN0000001 12016000 3027500 260", u.getSN() + " " + u.getLongitude() + " " + u.getLatitude() + " " + u.getOrientation());
        CallVehiclesEntity c = reply(7, cat(pad("浙A12345", 10), pad("SN0000001", 9), pad("13800000001", 12)));
        assertEquals("浙A12345 13800000001", c.getCarNumber() + " " + c.getTelPhone());
        assertTrue(reply(8) instanceof CallOrderCancelEntity);
        VehicleStatusEntity s = reply(9, (byte) 2);
        assertEquals("上车", s.getMsg());
        ErrMsgEntity e = reply(10, (byte) 6);
        assertEquals("上个订单未完成", e.getErrMsg());
    }

    @Test
    public void historyPagesAddUp() {
        // Page flag 0 clears earlier history, so the seeded entry is gone and the list holds just
        // this page's 2 trips.
        App.VehiclesOrderHistoryLists.add(new VehiclesOrderHistory());
        VehiclesOrderHistory page = reply(15, cat((byte) 0, (byte) 2, TRIP, TRIP));
        assertEquals(2, page.getLists().size());
        VehiclesOrderHistory t = page.getLists().get(1);
        assertEquals("浙A12345 2024-03-01 08:30:00 12015515 3027415 12016515 3028415", t.getVehicleNumber() + " " + t.getOrderTime() + " "
                + t.getLongitudeIntStart() + " " + t.getLatitudeIntStart() + " " + t.getLongitudeIntEnd() + " " + t.getLatitudeIntEnd());
        // Flag 1 appends, taking the list from 2 to 3 trips.
        page = reply(15, cat((byte) 1, (byte) 1, TRIP));
        assertEquals(3, page.getLists().size());
        assertEquals(page.getLists(), App.VehiclesOrderHistoryLists);
    }

    @Test
    public void shortPayloadsChangeNothing() {
        NearbyVehiclesEntity old = new NearbyVehiclesEntity("old", "old", "old", 0, 0, (short) 0);
        App.nearbyVehiclesEntities.add(old);
        // The count byte promises two cars but only one follows, so a parse error is posted and
        // the old list is kept.
        NetErr err = reply(5, cat((byte) 2, CAR));
        assertEquals("数据解析错误,请重试！", err.getErr_msg());
        assertEquals(List.of(old), App.nearbyVehiclesEntities);
        reply(15, cat((byte) 0, (byte) 1, TRIP));
        // A later page that is one trip short posts nothing and leaves the one-trip list from the
        // first page untouched.
        assertNull(reply(15, cat((byte) 1, (byte) 2, TRIP)));
        assertEquals(1, App.VehiclesOrderHistoryLists.size());
    }
}
