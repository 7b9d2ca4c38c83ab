/*
 * Shared constants: integer command codes passed to SocketRequest.sendMsg, protocol marker values,
 * update-server and socket endpoints, and names for the preferences file and the socket service
 * intent.
 */
package com.belmeza.carsclient;

public class Constant
{

    /**
     * Codes run consecutively from 0 to 16; App sends CMD_EXITE on termination and the history
     * screen sends CMD_QUERY_HISTORICAL_RECORDS.
     */
    public static final int CMD_HEART_BEAT = 0;//心跳包
    public static final int CMD_REGISTER_REQUST = 1;//注册请求
    public static final int CMD_REGISTER = 2;//注册
    public static final int CMD_LOGIN_REQUST = 3;//登入
    public static final int CMD_EXITE = 4;//退出登入
    public static final int CMD_QUERY_NEARBY_VEHICLE = 5;//查询附近车辆
    public static final int CMD_UPDATA_LOCATION_VEHICLE = 6;//更新车辆位置
    public static final int CMD_CALLING_VEHICLE = 7;//约车
    public static final int CMD_CANCEL_CALLING_VEHICLE = 8;//取消约车
    public static final int CMD_VEHICLE_STATUS = 9;//车辆状态
    public static final int CMD_ERR_MSG = 10;//错误信息
    public static final int CMD_PASSWORD_PROTECT_ASK = 11;//密保问题查询
    public static final int CMD_PASSWORD_SET_PROTECT_ASK = 12;//密保问题设置
    public static final int CMD_PASSWORD_RESET = 13;//密码重置
    public static final int CMD_PASSWORD_MODIFY = 14;//修改密码
    public static final int CMD_QUERY_HISTORICAL_RECORDS = 15;//查询历史交易订单
    public static final int CMD_SEND_CALLING_VEHICLE_MSG = 16;//发送约车消息
    public static final int VERIFY_COMMON = -1;
    public static final int VERIFY_CODE = 0x52324432;
    public static final byte HEAD1_TEMP = 0X7e;//'~'
    public static final byte HEAD2_TEMP = (byte) 0Xfe;
    public static final byte TAIL_TEMP = 0x0D;//'\r'
    public static final int VERIFY_X = 1319;


    public static final String APPLICATION_ID="com.belmeza.carsclient";
    /**
     * UpdataVersionUtils appends BL_VERSION to this base to build the version file URL, so HOST
     * must end with a slash.
     */
    public final static String HOST = "http://server.example:2280/update/";
    public static final String BL_VERSION = "version_cars.txt";

    public static final String IPs="server.example";
    public static final int PORTs=49168;
    /**
     * 文件名
     */
    public static final String SHARED_PREFERENCES_FILE_NAME = "share_data";
    public static final String ERROR_CODE = new String(new byte[]{0});
    //定义 socket 服务
    public static final String SERVICE_SOCKET_ACTION = "com.belmeza.carsclient.service.SocketService";
}
