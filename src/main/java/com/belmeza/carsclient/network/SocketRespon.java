/*
 * Decodes the body of each server response by its command type and turns it into event objects
 * posted on the default EventBus, which is how results reach the rest of the app. One shared
 * instance holds the current body in datas. UnpackResponedData stores the bytes there first and
 * then dispatches to a private parse method that reads fixed byte offsets from it. Some parsers
 * also update shared lists on App, start the heartbeat after a successful login, or answer a
 * heartbeat through SocketRequest. An exception that escapes a parser is caught by the dispatcher
 * and reported as a NetErr event.
 */
package com.belmeza.carsclient.network;

import android.util.Log;

import com.belmeza.carsclient.App;
import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.activity.MainActivity2;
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
import com.belmeza.carsclient.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SocketRespon {
    /**
     * Created eagerly and shared by every caller. Each parser reads the body stored by the latest
     * UnpackResponedData call, so one parse must finish before the next body is stored.
     */
    private static SocketRespon socketRespon = new SocketRespon();
    private SocketRespon() {}
    public static SocketRespon getInstance(){
        return socketRespon;
    }


    public int type;
    public byte[] datas;

    //根据命令类型解析响应报文
    public void UnpackResponedData(int type, byte[] bytes) {
        this.datas = bytes;
        // Parsers index datas without checking its length. A body shorter than its layout, such as
        // an empty body for a login reply, therefore throws inside this try and becomes a NetErr
        // event rather than propagating to the caller.
        try {
            switch (type) {
                case Constant.CMD_HEART_BEAT: {
                    //心跳:0
                    Log.i("xxxSocketRespon", "响应0--心跳");
                    // Answers a heartbeat by calling SocketRequest for the same command with a
                    // null payload. The received body is not read.
                    SocketRequest.getInstance().getPackedRequestData(Constant.CMD_HEART_BEAT, null);
                    break;
                }
                case Constant.CMD_REGISTER_REQUST: {
                    //注册请求:1
                    Log.i("xxxSocketRespon", "响应1--注册请求");
                    parseRegisterRequst();
                    break;
                }
                case Constant.CMD_REGISTER: {
                    //注册:2
                    Log.i("xxxSocketRespon", "响应2--注册");
                    parseRegister();
                    break;
                }
                case Constant.CMD_LOGIN_REQUST: {
                    //登录:3
                    Log.i("xxxSocketRespon", "响应3--登录");
                    parseLogin();
                    break;
                }
                case Constant.CMD_QUERY_NEARBY_VEHICLE: {
                    //获取附近车辆:5
                    Log.i("xxxSocketRespon", "响应5--获取附近车辆");
                    parseNearbyVehicle();
                    break;
                }
                case Constant.CMD_UPDATA_LOCATION_VEHICLE: {
                    //附近车辆更新:6
                    Log.i("xxxSocketRespon", "响应6--附近车辆更新");
                    parseNearbyVehicleUpdata();
                    break;
                }
                case Constant.CMD_CALLING_VEHICLE: {
                    //司机抢单成功
                    Log.i("xxxSocketRespon", "响应7--司机抢单成功");
                    parseCallVehicle();
                    break;
                }
                case Constant.CMD_CANCEL_CALLING_VEHICLE: {
                    //取消叫车:8
                    Log.i("xxxSocketRespon", "响应8--取消叫车");
                    parseCancleCallVehicle();
                    break;
                }
                case Constant.CMD_VEHICLE_STATUS: {
                    //乘车状态:9
                    Log.i("xxxSocketRespon", "响应9--乘车状态");
                    parseVehicleStatus();
                    break;
                }
                case Constant.CMD_ERR_MSG: {
                    //信息错误:10
                    Log.i("xxxSocketRespon", "响应10--信息错误");
                    parseErrMsg();
                    break;
                }
                case Constant.CMD_PASSWORD_PROTECT_ASK: {
                    //密码保护请求:11
                    Log.i("xxxSocketRespon", "响应11--密码保护请求");
                    parsePasswordProtectAsk();
                    break;
                }
                case Constant.CMD_PASSWORD_SET_PROTECT_ASK: {
                    //设置密码保护:12
                    Log.i("xxxSocketRespon", "响应12--设置密码保护");
                    parsePasswordSetProtectAsk();
                    break;
                }
                case Constant.CMD_PASSWORD_RESET: {
                    //重置密码请求:13
                    Log.i("xxxSocketRespon", "响应13--重置密码请求");
                    parsePasswordReset();
                    break;
                }
                case Constant.CMD_PASSWORD_MODIFY: {
                    //修改密码:14
                    Log.i("xxxSocketRespon", "响应14--修改密码");
                    parsePasswordModify();
                    break;
                }
                case Constant.CMD_QUERY_HISTORICAL_RECORDS: {
                    //查询叫车历史:15
                    Log.i("xxxSocketRespon", "响应15--查询叫车历史");
                    parseQueryHistoricalRecords();
                    break;
                }
                // Any other command type is dropped without an event or an error.
                default:
                    break;
            }
        }
        catch (Exception e){
            EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
            e.printStackTrace();
        }
    }

    //****************************************************************************************
    //查询叫车历史:15
    private void parseQueryHistoricalRecords() {
        // This parser has its own catch, so its failures are only printed and never reach the
        // NetErr handler in UnpackResponedData.
        try {
            Log.i("xxxxxxxxxx", "历史叫车--" + Arrays.toString(datas));
            //index
            byte index = datas[0];
            //sumNum
            byte sumNum = datas[1];

            //单个解析
            //VehNum HexString idx:2
            byte[] vehNums;
            //OrderTime String idx:12
            byte[] OrderTimes;
            //StartLongitude int idx:31
            byte[]  StartLongitudes;
            //StartLatitude  int idx:35
            byte[]  StartLatitudes;
            //EndLongitude   int idx:39
            byte[]  EndLongitudes;
            //EndLatitude    int idx:43
            byte[]  EndLatitudes;

            //列表
            List<VehiclesOrderHistory> list =new ArrayList<>();
            // A response whose index byte is 0 starts a fresh history. Any other index appends to
            // the records kept from earlier responses.
            if(index == 0){
                App.VehiclesOrderHistoryLists.clear();
            }
            // The 2 header bytes are skipped, so the absolute offsets in the comments above are 2
            // higher than the offsets into remaining.
            byte[] remaining = Arrays.copyOfRange(datas, 2, datas.length);
            VehiclesOrderHistory vehiclesOrderHistory;
            // Each record is 45 bytes: a 10-byte vehicle number, a 19-byte time and four 4-byte
            // ints, so two records need 2 + 90 bytes. sumNum is a signed byte, so a count above
            // 127 reads as negative and the loop does not run. Arrays.copyOfRange pads with zero
            // bytes when a range runs past the end, but the trim at the loop's end throws once
            // fewer than 45 bytes remain, and the catch below takes it.
            for(int i =0; i<sumNum; i++){
                vehNums = Arrays.copyOfRange(remaining, 0, 10);
                OrderTimes = Arrays.copyOfRange(remaining, 10, 29);
                StartLongitudes = Arrays.copyOfRange(remaining, 29,33);
                StartLatitudes = Arrays.copyOfRange(remaining, 33, 37);
                EndLongitudes = Arrays.copyOfRange(remaining,37, 41);
                EndLatitudes = Arrays.copyOfRange(remaining,41, 45);
                vehiclesOrderHistory = new VehiclesOrderHistory();
                vehiclesOrderHistory.setVehicleNumber(ToolsUtils.STR(vehNums));
                vehiclesOrderHistory.setOrderTime(ToolsUtils.STR(OrderTimes));
                vehiclesOrderHistory.setLongitudeIntStart(ToolsUtils.byteArrayToInt(StartLongitudes));
                vehiclesOrderHistory.setLatitudeIntStart(ToolsUtils.byteArrayToInt(StartLatitudes));
                vehiclesOrderHistory.setLongitudeIntEnd(ToolsUtils.byteArrayToInt(EndLongitudes));
                vehiclesOrderHistory.setLatitudeIntEnd(ToolsUtils.byteArrayToInt(EndLatitudes));
                vehiclesOrderHistory.initLatLng();

                list.add(vehiclesOrderHistory);
                remaining = Arrays.copyOfRange(remaining, 45, remaining.length);
            }

            // New records are appended to the shared list, and the local list is then refilled
            // from the whole shared list. The posted event therefore carries every record gathered
            // since the last index-0 response, not only this response's records.
            App.VehiclesOrderHistoryLists.addAll(list);
            list.clear();
            list.addAll(App.VehiclesOrderHistoryLists);
            Log.i("xxxxxxx", "eventbus----发送历史-----" + list.size());
            EventBus.getDefault().post(new VehiclesOrderHistory(list));//一次就行

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //修改密码:14
    private void parsePasswordModify() {
        // The body is a single result status byte, passed through unchanged; its meaning is left
        // to the entity and its subscribers.
        byte status = datas[0];
        EventBus.getDefault().post(new PasswordModifyEntity(status));
    }

    //重置密码请求:13
    private void parsePasswordReset() {
        // Same one-byte status layout as the password-modify reply.
        byte status = datas[0];
        EventBus.getDefault().post(new PasswordResetEntity(status));
    }

    //设置密码保护:12
    private void parsePasswordSetProtectAsk() {
        byte status = datas[0];
        EventBus.getDefault().post(new PasswordSetProtectAskEntity(status));
    }

    //密码保护请求:11
    private void parsePasswordProtectAsk() {
        // The whole body is read as one string, with no length prefix or fixed width.
        String question = ToolsUtils.STR(datas);
        EventBus.getDefault().post(new PasswordProtectAskEntity(question));
    }

    //取消叫车:8
    private void parseCancleCallVehicle() {
        // The body is not read; every cancel event carries 0.
        EventBus.getDefault().post(new CallOrderCancelEntity(0));
    }

    //注册:2
    private void parseRegister() {
        byte status = datas[0];
        RegisterEntity r = new RegisterEntity();
        r.setCmd(status);
        // Statuses 0 to 2 get a description. Any other status is still posted, with cmd set and no
        // description.
        switch (status){
            case 0:{
                r.setDescribe("注册成功");
                break;
            }
            case 1:{
                r.setDescribe("号码未请求");
                break;
            }
            case 2:{
                r.setDescribe("注册码不对");
                break;
            }
            default:
                break;
        }
        EventBus.getDefault().post(r);
    }

    //注册请求:1
    private void parseRegisterRequst() {
        byte status = datas[0];
        RegisterResponseEntity r = new RegisterResponseEntity();
        r.setCmd(status);
        byte[] codes;
        // Only status 0 carries a code, taken from every byte after the status. Statuses 1 and 2
        // use a dash placeholder, and any other status leaves both code and description unset.
        switch (status){
            case 0:{
                codes = Arrays.copyOfRange(datas, 1, datas.length);
                r.setDescribe("可以注册");
                r.setCode(ToolsUtils.STR(codes));
                break;
            }
            case 1:{
                r.setDescribe("已经注册");
                r.setCode("----");
                break;
            }
            case 2:{
                r.setDescribe("号码不合法");
                r.setCode("----");
                break;
            }
            default:
                break;
        }
        EventBus.getDefault().post(r);
    }



    //获取附近车辆:5
    private void parseNearbyVehicle() {
        Log.i("xxxxxxxxxxx", datas.length + "------长度");
        Log.i("xxxxxxxxxxx", Arrays.toString(datas));
        // The count is a signed byte, so a value above 127 reads as negative, no vehicles are
        // parsed, and the shared list below is emptied.
        byte vehicleCount = datas[0];//车辆数目
        List<NearbyVehiclesEntity> list = new ArrayList<>();
        byte[] remaining;

        Log.i("xxxSocketRespon", "附近车辆共计："+vehicleCount + "辆");
        Log.i("xxxSocketRespon", "附近范围："+(int) MainActivity2.defNearbyVehicleScale);
        remaining = Arrays.copyOfRange(datas, 1, datas.length);//单个车辆

        //解析单个车辆
        byte[] vehicleNumber;
        byte[] sn;
        byte[] telPhone;
        byte[] longitude;
        byte[] latitude;
        byte[] direction;

        NearbyVehiclesEntity n;
        // Each vehicle is 41 bytes: 10 number, 9 SN, 12 phone, 4 longitude, 4 latitude, 2
        // direction. Three vehicles need 1 + 123 bytes.
        for(int i=0; i<vehicleCount; i++){
            vehicleNumber = Arrays.copyOfRange(remaining, 0, 10);//10
            sn = Arrays.copyOfRange(remaining, 10, 19);//9
            telPhone =Arrays.copyOfRange(remaining, 19,31);//12
            longitude = Arrays.copyOfRange(remaining, 31,35);//4
            latitude = Arrays.copyOfRange(remaining,35,39);//4
            direction = Arrays.copyOfRange(remaining, 39,41);//2:short
            remaining = Arrays.copyOfRange(remaining,41,remaining.length);
            n = new NearbyVehiclesEntity(ToolsUtils.STR(vehicleNumber),
                    ToolsUtils.STR(sn),
                    ToolsUtils.STR(telPhone),
                    ToolsUtils.byteArrayToInt(longitude),
                    ToolsUtils.byteArrayToInt(latitude),
                    ToolsUtils.byteToShort(direction)
            );
            list.add(n);
            Log.i("xxxNearbyVehiclesEntity", n.toString());
        }
        // The shared list is replaced as a whole, not merged, so vehicles missing from this reply
        // disappear from it. parseNearbyVehicleUpdata only posts events and does not change this
        // list.
        App.nearbyVehiclesEntities.clear();
        App.nearbyVehiclesEntities.addAll(list);
        EventBus.getDefault().post(new NearbyVehiclesEntity(list));

    }

    /**
     * Reads two bytes as a big-endian short; masking keeps the low byte from sign-extending. For
     * example, {0x01, 0x02} gives 258 and {0xFF, 0xFE} gives -2.
     */
    public static short getShort(byte[] buf)
    {
        return (short) (((buf[0] & 0xff)  << 8) | (buf[1] & 0xff));
    }

    //乘车状态:9
    private void parseVehicleStatus() {
        try {
            // Guarded by its own catch, so a missing status byte is only logged and no NetErr is
            // posted. The raw status is handed to the entity, which supplies the message text.
            byte status = datas[0];
            VehicleStatusEntity vehicleStatusEntity = new VehicleStatusEntity(status);
            EventBus.getDefault().post(vehicleStatusEntity);
            Log.i("xxxSocketRespon", "乘车状态："+vehicleStatusEntity.getMsg());
        }catch (Exception e){
            Log.i("xxxSocketRespon", "解析乘车状态--出错啦");
            e.printStackTrace();
        }
    }

    //信息错误:10
    private void parseErrMsg() {
        try {
            // As with the ride status, the raw code goes to the entity for its text, and a missing
            // byte is only logged here.
            byte errorCode = datas[0];
            ErrMsgEntity errMsgEntity = new ErrMsgEntity(errorCode);
            EventBus.getDefault().post(errMsgEntity);
            Log.i("xxxSocketRespon", "信息错误："+ errMsgEntity.getErrMsg());
        }catch (Exception e){
            Log.i("xxxSocketRespon", "解析信息错误--出错啦");
            e.printStackTrace();
        }
    }

    //车辆更新:6
    private void parseNearbyVehicleUpdata() {
        // Only the 9-byte SN names the vehicle here, not the 10-byte vehicle number of types 5, 7
        // and 15. The fixed layout is 19 bytes.
        byte[] sn = Arrays.copyOfRange(datas, 0, 9);//9：实际长度
        byte[] longitude = Arrays.copyOfRange(datas, 9,13);//4
        byte[] latitude = Arrays.copyOfRange(datas, 13,17);//4
        byte[] direction = Arrays.copyOfRange(datas, 17, 19);//2
        NearbyVehiclesUpdataEntity n = new NearbyVehiclesUpdataEntity(
                ToolsUtils.STR(sn),
                        ToolsUtils.byteArrayToInt(longitude),
                        ToolsUtils.byteArrayToInt(latitude),
                            ToolsUtils.byteToShort(direction)
        );
        // Posted as an event only; the shared nearby-vehicle list filled by parseNearbyVehicle is
        // left unchanged.
        EventBus.getDefault().post(n);
        Log.i("xxxSocketRespon", "更新附近车辆："+n.toString());
    }

    /**
     * Reads the same first three fields as a nearby-vehicle record: a 10-byte number, a 9-byte SN
     * and a 12-byte phone. Any bytes after offset 31 are ignored, and a shorter body is
     * zero-padded by Arrays.copyOfRange.
     */
    private void parseCallVehicle(){
        byte[] vehNum = Arrays.copyOfRange(datas, 0, 10);
        byte[] sn = Arrays.copyOfRange(datas, 10,19);
        byte[] telPhone = Arrays.copyOfRange(datas, 19, 31);
        CallVehiclesEntity c = new CallVehiclesEntity(ToolsUtils.STR(vehNum),
                ToolsUtils.STR(sn),
                ToolsUtils.STR(telPhone));
        EventBus.getDefault().post(c);

    }

    // 登录:3
    private void parseLogin() {

        // Only status 0 saves the LoginSuccess flag and starts the heartbeat through App. The flag
        // is saved before the event is posted, and the heartbeat starts after it. Statuses other
        // than 0 to 2 post no event.
        byte status = datas[0];
        switch (status){
            case 0:{
                Log.i("xxxSocketRespon", "登录成功");
                SharedPrefUtils.saveBoolean("LoginSuccess", true);
                EventBus.getDefault().post(new LoginResponEntity(0,
                                "登录成功") );
                App.startSocketheartBeat();
                break;
            }
            case 1:{
                Log.i("xxxSocketRespon", "密码错误");
                EventBus.getDefault().post(new LoginResponEntity(1,
                        "用户名不存在"));
                break;
            }
            case 2:{
                Log.i("xxxSocketRespon", "用户不存在");
                EventBus.getDefault().post(new LoginResponEntity(2,
                        "密码错误"));
                break;
            }
            default:
                break;
        }
    }
}
