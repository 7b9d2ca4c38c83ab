package com.belmeza.carsclient.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.belmeza.carsclient.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rules under jobs 3-13: the entities' code-to-text rules and the trip history's coordinate scaling. */
public class EntityRulesTest extends AppTest {

    @Test
    public void codesBecomeTheirTexts() {
        String[] errors = {null, "校验错误", "未登录", "用户不存在", "用户是登录状态", "数据库错误", "上个订单未完成", "取消失败", "周围没有车", null};
        for (int i = 0; i < errors.length; i++) {
            assertEquals("error " + i, errors[i], new ErrMsgEntity(i).getErrMsg());
        }
        String[] states = {null, "等车", "上车", "行程结束", null};
        for (int i = 0; i < states.length; i++) {
            assertEquals("status " + i, states[i], new VehicleStatusEntity(i).getMsg());
        }
        String[] results = {"成功", "失败", ""};
        for (byte i = 0; i < 3; i++) {
            assertEquals(results[i], new PasswordModifyEntity(i).getContent());
            assertEquals(results[i], new PasswordResetEntity(i).getContent());
            assertEquals(results[i], new PasswordSetProtectAskEntity(i).getContent());
        }
    }

    @Test
    public void historyPointsAreScaledThenMovedOntoTheMap() {
        VehiclesOrderHistory h = new VehiclesOrderHistory();
        h.setLongitudeIntStart(12015515);
        h.setLatitudeIntStart(3027415);
        h.setLongitudeIntEnd(-7400600);
        h.setLatitudeIntEnd(0);
        assertEquals(120.15515, h.getLongitudeStart(), 0);
        assertEquals(30.27415, h.getLatitudeStart(), 0);
        assertEquals(-74.006, h.getLongitudeEnd(), 0);
        h.initLatLng();
        LatLng map = new CoordinateConverter(RuntimeEnvironment.getApplication())
                .from(CoordinateConverter.CoordType.GPS).coord(new LatLng(30.27415, 120.15515)).convert();
        assertEquals(map.latitude, h.getGDLatLngStart().latitude, 1e-12);
        assertEquals(map.longitude, h.getLongitudeStart(), 1e-12);
        assertNull("a zero latitude counts as unset", h.getGDLatLngEnd());
        assertEquals(-74.006, h.getLongitudeEnd(), 0);
    }
}
