/*
 * Two int command codes: login request is 3, heartbeat is 0.
 */
package com.belmeza.carsclient.network;

/**
 * 统一类 常量
 */
public class Const {

    public static final int CMD_LOGIN_REQUST = 3;
    /**
     * 心跳包通知
     */
    public static final int CMD_HEART_BEAT = 0;


}
