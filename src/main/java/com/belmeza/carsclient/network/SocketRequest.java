/*
 * Builds the binary request frames a car-calling client sends over its socket, and forwards send
 * and teardown calls to the app's SocketService. getPackedRequestData picks a builder by command
 * code and pulls that command's fields from a Bundle. Every builder produces the same frame: two
 * head bytes, one type byte, a big-endian two-byte payload length, the payload, a four-byte check
 * value and one tail byte, so each frame is payload length plus 10 bytes. Login and both register
 * builders compute the check value from the payload with getVerifyValue. All other builders write
 * the fixed Constant.VERIFY_COMMON. Each returned ByteBuffer is left with its position after the
 * tail byte, not flipped.
 */
package com.belmeza.carsclient.network;

import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.belmeza.carsclient.App;
import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.base.utils.Int2Bytes;
import com.belmeza.carsclient.base.utils.Logger;
import com.belmeza.carsclient.base.utils.Md5Utils;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.service.SocketService;
import com.belmeza.carsclient.utils.GCJ2WGSUtil;
import com.belmeza.carsclient.utils.ToolsUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

// 数据包格式: 7E FE | 类型(1) | 数据长度(2) | 数据 | 校验(4) | 0D
public class SocketRequest {

    /**
     * Eagerly created single instance; the private constructor keeps getInstance returning this
     * same object.
     */
    public static SocketRequest socketRequest = new SocketRequest();

    private SocketRequest() {

    }

    public static SocketRequest getInstance() {
        return socketRequest;
    }

    /**
     * Returns null for any command code not listed below. The heartbeat, exit and cancel-calling
     * commands ignore the bundle, but every other case reads from it, so it must be non-null
     * there. A missing string key yields null, and the builder then throws when it calls getBytes
     * on it.
     */
    public ByteBuffer getPackedRequestData(int typeOfRequest, Bundle bundle) {
        ByteBuffer byteBuffer = null;
        switch (typeOfRequest) {
            case Constant.CMD_HEART_BEAT:
                byteBuffer = getSingleRequest((byte) Constant.CMD_HEART_BEAT);
                break;
            case Constant.CMD_REGISTER_REQUST:
                String phoneNumber = bundle.getString("PhoneNumble");
                byteBuffer = registerRequest(phoneNumber);
                break;
            case Constant.CMD_REGISTER:
                String userName = bundle.getString("user_name");
                String psw = bundle.getString("user_psw");
                String userCode = bundle.getString("user_code");
                byteBuffer = registerData(userName, psw, userCode);
                break;
            case Constant.CMD_LOGIN_REQUST:
                String name = bundle.getString("USERNAME");
                String pswd = bundle.getString("USERPSW");
                byteBuffer = loginRequest(name, pswd);
                break;
            case Constant.CMD_EXITE:
                byteBuffer = getSingleRequest((byte) Constant.CMD_EXITE);
                break;
            case Constant.CMD_QUERY_NEARBY_VEHICLE:
                LatLng latLng = (LatLng) bundle.getParcelable("LatLng");
                byte scale = bundle.getByte("Scale");
                byteBuffer = getNearbyVehicle(latLng, scale);
                break;
            case Constant.CMD_CALLING_VEHICLE://App端呼叫车辆
                // Degrees are scaled by 100000 and truncated to int, so 39.909236 becomes 3990923,
                // which keeps five decimal places.
                byte[] startLatitudeBytes = ToolsUtils.intToByteArray((int) (bundle.getDouble("startLatitude") * 100000));
                byte[] startLongitudeBytes = ToolsUtils.intToByteArray((int) (bundle.getDouble("startLongitude") * 100000));
                byte[] endLatitudeBytes = ToolsUtils.intToByteArray((int) (bundle.getDouble("endLatitude") * 100000));
                byte[] endLongitudeBytes = ToolsUtils.intToByteArray((int) (bundle.getDouble("endLongitude") * 100000));
                // getBytes uses the platform default charset, so the payload length counts bytes,
                // not characters.
                byte[] msg = bundle.getString("msg").getBytes();
                Log.e("xxxxxxxxxxxxx", bundle.getString("msg").trim());
                byteBuffer = getCallingVehicleRequest(startLatitudeBytes, startLongitudeBytes, endLatitudeBytes, endLongitudeBytes, msg);
                break;
            case Constant.CMD_CANCEL_CALLING_VEHICLE:
                byteBuffer = getSingleRequest((byte) Constant.CMD_CANCEL_CALLING_VEHICLE);
                break;
            case Constant.CMD_PASSWORD_PROTECT_ASK://密码设置问题
                byteBuffer = getPasswordProtectAskRequest(bundle.getString("userName"));
                break;
            case Constant.CMD_PASSWORD_SET_PROTECT_ASK://重设密码时 提交问题和答案
                byteBuffer = getPasswordSetProtectAskRequest(bundle.getString("old_ask"), bundle.getString("new_issue"), bundle.getString("new_ask"));
                break;
            case Constant.CMD_PASSWORD_RESET://重置密码
                byteBuffer = getPasswordResetRequest(bundle.getString("old_ask"), bundle.getString("userName"),bundle.getString("new_psw"));
                break;
            case Constant.CMD_PASSWORD_MODIFY://修改密码
                byteBuffer = getPasswordModifyRequest(bundle.getString("old_psw"),bundle.getString("new_psw"));
                break;
            case Constant.CMD_QUERY_HISTORICAL_RECORDS://请求查询历史订单
                byteBuffer = getHistoricalOrdersRequest(bundle.getString("startTime"),bundle.getString("endTime"));
                break;
            case Constant.CMD_SEND_CALLING_VEHICLE_MSG://给车辆发送消息
                ArrayList<String> deviceSnList = bundle.getStringArrayList("deviceSN");
                String callingMsg = bundle.getString("callingMsg");
                byteBuffer = getSendCallingVehicleMsgRequest(deviceSnList,callingMsg);
                break;
            default:
                break;
        }
        return byteBuffer;
    }

    //请求查询历史订单
    private ByteBuffer getHistoricalOrdersRequest(String startTime, String endTime) {
        // Widens day strings into a full-day range. If each input is 10 bytes, each padded string
        // is 19 bytes, so countLen is 38 and the buffer holds 48 bytes.
        String startTimeStr = startTime + " 00:00:00";
        String endTimeStr = endTime + " 23:59:59";
        short countLen = (short) (startTimeStr.getBytes().length + endTimeStr.getBytes().length);
        // The extra 10 bytes hold head (2), type (1), length (2), check (4) and tail (1).
        ByteBuffer temp_buffer = ByteBuffer.allocate(countLen + 10);
        temp_buffer.put(Constant.HEAD1_TEMP);
        temp_buffer.put(Constant.HEAD2_TEMP);
        temp_buffer.put((byte) Constant.CMD_QUERY_HISTORICAL_RECORDS);
        // ByteBuffer defaults to big-endian, so a length of 38 is written as 00 26.
        temp_buffer.putShort(countLen);
        temp_buffer.put(startTimeStr.getBytes());
        temp_buffer.put(endTimeStr.getBytes());
        temp_buffer.putInt(Constant.VERIFY_COMMON);
        temp_buffer.put(Constant.TAIL_TEMP);
        return temp_buffer;
    }

    //给车辆发送消息

    private ByteBuffer getSendCallingVehicleMsgRequest(List<String> deviceSn, String msg) {
        //每一个deviceSN不足9字节时补0
        short countLen = (short) (deviceSn.size() * 9 + 1 + msg.getBytes().length);
        // Payload is a one-byte count, then 9 bytes per serial number, then the message. For
        // example, two serials and a 5-byte message give 1 + 18 + 5 = 24, so the buffer holds 34
        // bytes.
        ByteBuffer temp_buffer = ByteBuffer.allocate(countLen + 10);
        temp_buffer.put(Constant.HEAD1_TEMP);
        temp_buffer.put(Constant.HEAD2_TEMP);
        temp_buffer.put((byte) Constant.CMD_SEND_CALLING_VEHICLE_MSG);
        temp_buffer.putShort(countLen);
        // The (byte) cast keeps only the low eight bits of the list size.
        temp_buffer.put(new byte[]{(byte) deviceSn.size()});
        for (int i = 0; i < deviceSn.size(); i++) {
            temp_buffer.put(deviceSn.get(i).getBytes());
            // Pads each serial with zeros up to 9 bytes, so a 6-byte serial gets three zeros.
            if (deviceSn.get(i).getBytes().length < 9) {
                for (int j = 0; j < 9 - deviceSn.get(i).getBytes().length; j++) {
                    temp_buffer.put(new byte[]{0});
                }
            }
        }
        temp_buffer.put(msg.getBytes());
        temp_buffer.putInt(Constant.VERIFY_COMMON);
        temp_buffer.put(Constant.TAIL_TEMP);
        return temp_buffer;
    }

    /**
     * 获取设置问题 请求包
     */

    private ByteBuffer getPasswordProtectAskRequest(String nickName) {
        // 用户名+00, 不足12字节补零
        short countLen = (short) Math.max(12, nickName.getBytes().length + 1);
        ByteBuffer temp_buffer = ByteBuffer.allocate(countLen + 10);
        temp_buffer.put(Constant.HEAD1_TEMP);
        temp_buffer.put(Constant.HEAD2_TEMP);
        temp_buffer.put((byte) Constant.CMD_PASSWORD_PROTECT_ASK);
        temp_buffer.putShort(countLen);
        temp_buffer.put(nickName.getBytes());// 自己的昵称 作为key
        // A new byte array is zero-filled, so this writes the padding and terminator in one put.
        temp_buffer.put(new byte[countLen - nickName.getBytes().length]);
        temp_buffer.putInt(Constant.VERIFY_COMMON);
        temp_buffer.put(Constant.TAIL_TEMP);
        return temp_buffer;
    }

    /**
     * 提交设置密码问题 请求包
     */
    private ByteBuffer getPasswordSetProtectAskRequest(String old_answer, String new_question, String new_answer) {
        // Payload is three fixed 31-byte fields, so 93 bytes.
        ByteBuffer temp_buffer = ByteBuffer.allocate(93 + 10);
        temp_buffer.put(Constant.HEAD1_TEMP);
        temp_buffer.put(Constant.HEAD2_TEMP);
        temp_buffer.put((byte) Constant.CMD_PASSWORD_SET_PROTECT_ASK);
        temp_buffer.putShort((short) 93);

        // 每项31字节: 超出截断, 不足补零
        temp_buffer.put(old_answer.getBytes(), 0, Math.min(31, old_answer.getBytes().length));// 旧的答案
        for (int i = 0; i < 31 - old_answer.getBytes().length; i++) {//字符串剩余空间补零
            temp_buffer.put(new byte[]{0});
        }
        temp_buffer.put(new_question.getBytes(), 0, Math.min(31, new_question.getBytes().length));// 新的问题
        for (int i = 0; i < 31 - new_question.getBytes().length; i++) {
            temp_buffer.put(new byte[]{0});
        }
        temp_buffer.put(new_answer.getBytes(), 0, Math.min(31, new_answer.getBytes().length));// 新的答案
        for (int i = 0; i < 31 - new_answer.getBytes().length; i++) {
            temp_buffer.put(new byte[]{0});
        }
        temp_buffer.putInt(Constant.VERIFY_COMMON);
        temp_buffer.put(Constant.TAIL_TEMP);
        return temp_buffer;
    }

    /**
     * 重置密码 请求数据
     */
    private ByteBuffer getPasswordResetRequest(String old_answer, String userName, String newPsw) {
        // The new password is hashed here before sending. The caller passes it in plain text.
        newPsw = Md5Utils.MD5Encode(newPsw, true);
        // Layout: 31-byte answer field, user name, one zero separator, then the hashed password.
        short countLen = (short) (31 + userName.getBytes().length + 1 + newPsw.getBytes().length);
        ByteBuffer temp_buffer = ByteBuffer.allocate(countLen + 10);
        temp_buffer.put(Constant.HEAD1_TEMP);
        temp_buffer.put(Constant.HEAD2_TEMP);
        temp_buffer.put((byte) Constant.CMD_PASSWORD_RESET);
        temp_buffer.putShort(countLen);
        // Same truncate-or-pad rule as the protect-question fields: exactly 31 bytes.
        temp_buffer.put(old_answer.getBytes(), 0, Math.min(31, old_answer.getBytes().length));// 密码问题的答案
        for (int i = 0; i < 31 - old_answer.getBytes().length; i++) {
            temp_buffer.put(new byte[]{0});
        }
        temp_buffer.put(userName.getBytes());//用户名
        temp_buffer.put(new byte[]{0});//隔离符
        temp_buffer.put(newPsw.getBytes());// 新密码
        temp_buffer.putInt(Constant.VERIFY_COMMON);
        temp_buffer.put(Constant.TAIL_TEMP);
        return temp_buffer;
    }

    /**
     * 修改密码 请求包
     */
    private ByteBuffer getPasswordModifyRequest(String old_psw, String new_psw) {
        old_psw = Md5Utils.MD5Encode(old_psw, true);
        new_psw = Md5Utils.MD5Encode(new_psw, true);
        byte[] oldBytes = old_psw.getBytes();
        byte[] newBytes = new_psw.getBytes();
        // Builds the payload first so its length can be taken from the array, then frames it in a
        // second buffer.
        ByteBuffer temp_buffer = ByteBuffer.allocate(oldBytes.length + newBytes.length);
        temp_buffer.put(oldBytes);// 旧密码
        temp_buffer.put(newBytes);// 新密码
        byte[] byteArray = temp_buffer.array();
        short countLen = (short) byteArray.length;
        temp_buffer = ByteBuffer.allocate(countLen + 10);
        temp_buffer.put(Constant.HEAD1_TEMP);
        temp_buffer.put(Constant.HEAD2_TEMP);
        temp_buffer.put((byte) Constant.CMD_PASSWORD_MODIFY);
        temp_buffer.putShort(countLen);
        temp_buffer.put(byteArray);
        temp_buffer.putInt(Constant.VERIFY_COMMON);
        temp_buffer.put(Constant.TAIL_TEMP);
        return temp_buffer;
    }

    /**
     * 注册 请求包最终数据
     */
    private ByteBuffer registerData(String userName, String psw, String userCode) {
        // The password is hashed here, so registration sends the digest, not the raw password.
        psw = Md5Utils.MD5Encode(psw, true);
        byte[] user = userName.getBytes();// 用户名,接着才是密码
        byte[] pswBytes = psw.getBytes();
        byte[] code = userCode.getBytes();
        // Only the user name is followed by a zero separator. The hashed password and the code are
        // written back to back.
        ByteBuffer temp_buffer = ByteBuffer.allocate(user.length + 1 + pswBytes.length + code.length);
        temp_buffer.put(user);
        temp_buffer.put(new byte[]{0});// 隔离符
        temp_buffer.put(pswBytes);
        temp_buffer.put(code);
        byte[] byteArray = temp_buffer.array();
        short countLen = (short) byteArray.length;
        // Unlike most builders, the check value is computed over the payload bytes only, not over
        // the header.
        int verifyValue = getVerifyValue(byteArray);
        byte[] Identity = new byte[2];
        Identity[0] = Constant.HEAD1_TEMP;
        Identity[1] = Constant.HEAD2_TEMP;
        temp_buffer = ByteBuffer.allocate(countLen + 10);
        temp_buffer.put(Identity);
        temp_buffer.put((byte) Constant.CMD_REGISTER);
        temp_buffer.putShort(countLen);
        temp_buffer.put(byteArray);
        temp_buffer.putInt(verifyValue);
        temp_buffer.put(Constant.TAIL_TEMP);
        return temp_buffer;
    }

    // 注册手机号 请求包
    private ByteBuffer registerRequest(String phoneNumber) {
        Log.i("xxx", "注册手机号：" + phoneNumber);
        // The payload buffer is always 12 bytes: the phone number plus its separator, sized for an
        // 11-byte number.
        ByteBuffer temp_buffer = ByteBuffer.allocate(12);// 预留一个分隔符的位置
        temp_buffer.put(phoneNumber.getBytes());
        temp_buffer.put(new byte[]{0});// 隔离符
        // array() returns the whole 12-byte backing array. A shorter number therefore leaves
        // trailing zeros, and countLen is still 12.
        byte[] byteArray = temp_buffer.array();
        short countLen = (short) byteArray.length;
        int verifyValue = getVerifyValue(byteArray);
        byte[] Identity = new byte[2];
        Identity[0] = Constant.HEAD1_TEMP;
        Identity[1] = Constant.HEAD2_TEMP;
        temp_buffer = ByteBuffer.allocate(countLen + 10);
        temp_buffer.put(Identity);
        temp_buffer.put((byte) Constant.CMD_REGISTER_REQUST);
        temp_buffer.putShort(countLen);
        temp_buffer.put(byteArray);
        temp_buffer.putInt(verifyValue);
        temp_buffer.put(Constant.TAIL_TEMP);
        return temp_buffer;
    }

    /**
     * 4 生成最终请求车的数据
     */
    private ByteBuffer getCallingVehicleRequest(byte[] startLatitudeBytes, byte[] startLongitudeBytes, byte[] endLatitudeBytes, byte[] endLongitudeBytes, byte[] msg) {
        // Payload is the four coordinate arrays plus the message bytes.
        short countLen = (short) (startLatitudeBytes.length + startLongitudeBytes.length + endLongitudeBytes.length + endLatitudeBytes.length + msg.length);
        ByteBuffer temp_buffer = ByteBuffer.allocate(countLen + 10);
        temp_buffer.put(Constant.HEAD1_TEMP);
        temp_buffer.put(Constant.HEAD2_TEMP);
        temp_buffer.put((byte) Constant.CMD_CALLING_VEHICLE);
        temp_buffer.putShort(countLen);
        // Each pair is written longitude first, then latitude, which is the reverse of the
        // parameter order.
        temp_buffer.put(startLongitudeBytes);
        temp_buffer.put(startLatitudeBytes);
        temp_buffer.put(endLongitudeBytes);
        temp_buffer.put(endLatitudeBytes);
        temp_buffer.put(msg);
        temp_buffer.putInt(Constant.VERIFY_COMMON);
        temp_buffer.put(Constant.TAIL_TEMP);
        return temp_buffer;
    }

    /**
     * 3 获取周边车辆 并且得到最终的要请求的数据
     */
    private ByteBuffer getNearbyVehicle(LatLng latLng, byte scale) {
        // Coordinates are converted by GCJ2WGSUtil.delta, and its "lat" and "lon" results replace
        // the map point before encoding.
        HashMap<String, Double> gaodeWgs84Data = GCJ2WGSUtil.delta(latLng.latitude, latLng.longitude);
        latLng = new LatLng(gaodeWgs84Data.get("lat"), gaodeWgs84Data.get("lon"));
        // Same 100000 scaling and truncation as the calling request.
        byte longitude[] = Int2Bytes.int2ByteArray((int) (latLng.longitude * 100000));
        byte latitude[] = Int2Bytes.int2ByteArray((int) (latLng.latitude * 100000));
        // Fixed at 9 on the assumption that each coordinate array is 4 bytes, plus the one-byte
        // scale.
        short countLen = (short) 0x0009;
        ByteBuffer temp_buffer = ByteBuffer.allocate(countLen + 10);
        temp_buffer.put(Constant.HEAD1_TEMP);
        temp_buffer.put(Constant.HEAD2_TEMP);
        temp_buffer.put((byte) Constant.CMD_QUERY_NEARBY_VEHICLE);
        temp_buffer.putShort(countLen);
        temp_buffer.put(longitude);
        temp_buffer.put(latitude);
        temp_buffer.put(new byte[]{scale});
        temp_buffer.putInt(Constant.VERIFY_COMMON);
        temp_buffer.put(Constant.TAIL_TEMP);
        return temp_buffer;
    }

    /**
     * 2 获取无数据包
     */
    private ByteBuffer getSingleRequest(byte requestType) {
        byte[] Identity = new byte[2];
        Identity[0] = Constant.HEAD1_TEMP;
        Identity[1] = Constant.HEAD2_TEMP;
        // With no payload, the frame is just the 10 framing bytes, with a zero length field.
        ByteBuffer temp_buffer = ByteBuffer.allocate(10);
        temp_buffer.put(Identity);
        temp_buffer.put(requestType);
        temp_buffer.putShort((short) 0x0000);
        temp_buffer.putInt(Constant.VERIFY_COMMON);
        temp_buffer.put(Constant.TAIL_TEMP);
        return temp_buffer;
    }

    /**
     * 1登录 请求包最终数据
     */
    private ByteBuffer loginRequest(String userName, String psw) {
        byte[] user = userName.getBytes();// 用户名,接着才是密码
        byte[] pswBytes = psw.getBytes();// 已是md5(密码),32位小写十六进制
        // Payload is the user name, a zero separator, then the password string as given, so the
        // length is name bytes + 1 + password bytes.
        int allLen = user.length + 1 + pswBytes.length;
        ByteBuffer temp_buffer = ByteBuffer.allocate(allLen);
        temp_buffer.put(user);
        temp_buffer.put(new byte[]{0});// 隔离符
        temp_buffer.put(pswBytes);
        byte[] byteArray = temp_buffer.array();

        short countLen = (short) allLen;
        // The check value is computed over the payload before framing, as in the register
        // builders.
        int verifyValue = getVerifyValue(byteArray);

        temp_buffer = ByteBuffer.allocate(countLen + 10);
        temp_buffer.put(Constant.HEAD1_TEMP);
        temp_buffer.put(Constant.HEAD2_TEMP);
        temp_buffer.put((byte) Constant.CMD_LOGIN_REQUST);
        temp_buffer.putShort(countLen);
        Logger.i("countLen=" + countLen);
        temp_buffer.put(byteArray);
        temp_buffer.putInt(verifyValue);
        Logger.i("verify=" + verifyValue);
        temp_buffer.put(Constant.TAIL_TEMP);
        return temp_buffer;
    }

    /**
     * The actual write happens in SocketService. If the app has no service, nothing is sent, and a
     * NetErr event is posted on the default EventBus so subscribers can show the network-failure
     * message.
     */
    public void sendMsg(int requestType, Bundle bundle) {
        SocketService socketService = App.getSocketService();
        if (socketService != null) {
            Logger.i("socketService != null");
            socketService.sendMsg(requestType, bundle);
        } else {
            Logger.i("socketService == null");
            EventBus.getDefault().post(new NetErr("连网失败,请检查网络"));
        }

    }

    /**
     * Like sendMsg, this delegates to the app's SocketService and reports a NetErr event when the
     * service is absent.
     */
    public void destroySocket() {
        Logger.i("destroySocket");
        SocketService socketService = App.getSocketService();
        if (socketService != null) {
            socketService.destroySocket();
        } else {
            EventBus.getDefault().post(new NetErr("连网失败,请检查网络"));
        }
    }

    /**
     * 获取校验值
     */
    private int getVerifyValue(byte[] data) {
        // Adds each payload byte as an unsigned value 0 to 255. For example, bytes 41 00 FF give
        // 65 + 0 + 255 = 320.
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += byteToInt(data[i]);
        }
        // Multiplication binds tighter than XOR, so this is (sum * VERIFY_X) ^ VERIFY_CODE,
        // computed in int arithmetic, which wraps on overflow.
        sum = sum * Constant.VERIFY_X ^ Constant.VERIFY_CODE;
        return (int) getUnsignedInt(sum);
    }

    /**
     * Masks off sign extension, so (byte) 0xF0, which is -16, becomes 240.
     */
    private static int byteToInt(byte data) {
        return 0x000000FF & data;
    }

    private int getUnsignedByte(byte data) {      // 将data字节型数据转换为0~255 (0xFF 即 BYTE)。
        return data & 0x0FF;
    }

    private long getUnsignedInt(int data) {
        return data & 0xFFFFFFFF;
    }

    private int getUnsignedShort(short data) {   // 将short数据转换为0~65535 (0xFFFF 即 WORD)。
        return data & 0x0FFFF;
    }

}
