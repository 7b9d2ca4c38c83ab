/*
 * Keeps one TCP connection to the server in Constant.IPs and Constant.PORTs as a bound Android
 * service, sending packed requests and splitting the incoming byte stream into frames. sendMsg
 * runs each request on its own thread. Under the service lock, that thread writes the request or,
 * when no socket is up, connects and then sends the stored request again. A ReadThread polls the
 * socket's available bytes every 50 ms. With checkDatasHead and checkTailData it rebuilds frames
 * made of a 5-byte header, allLen payload bytes and 5 closing bytes, and hands each payload with
 * its type to SocketRespon. A Handler repeats a heartbeat every 10 seconds, and destroySocket
 * clears all buffers, stops the heartbeat and closes the socket.
 */
package com.belmeza.carsclient.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.activity.LoginActivity;
import com.belmeza.carsclient.base.utils.Logger;
import com.belmeza.carsclient.base.utils.VersionUtils;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.network.NetChangeBroadcastReceiver;
import com.belmeza.carsclient.network.SocketRequest;
import com.belmeza.carsclient.network.SocketRespon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class SocketService extends Service {
    /**
     * Returned from onBind, so a client in the same process can cast it to LocalBinder and call
     * getService.
     */
    private final IBinder localBinder = new LocalBinder();

    /**
     * 几秒发送一次心跳包
     */
    private static final long HEART_BEAT_RATE = 10 * 1000;
    /**
     * The single connection: replaced by initSocket and set to null by destroySocket; sends and
     * the read thread use it.
     */
    private Socket socket = null;

    private ReadThread mReadThread;
    /**
     * Bytes that followed a completed rebuilt frame in the same read; checkTailData moves them to
     * recevierTailBytes and always sets this back to null.
     */
    private byte[] tail = null;
    /**
     * Number of bytes already copied into recevierbytes for the frame being rebuilt.
     */
    private int recevierLen = 0;
    /**
     * Buffer of allLen + 10 bytes for a frame split across reads; non-null means a rebuild is in
     * progress, and checkDatasHead then leaves data unparsed.
     */
    private byte[] recevierbytes;

    public class LocalBinder extends Binder {
        public SocketService getService() {
            return SocketService.this;
        }
    }

    /**
     * Keeps its own socket reference from construction, while all parsing state lives in service
     * fields that clearData resets.
     */
    public class ReadThread extends Thread {
        private Socket rSocket;

        public ReadThread(Socket socket) {
            rSocket = socket;
        }

        @SuppressLint("NewApi")
        public void run() {
            super.run();
            InputStream is;
            try {
                while (!interrupted()) {
                    // A missing or closed socket ends the thread through the InterruptedException
                    // handler, which only logs.
                    if (rSocket == null || rSocket.isClosed() || rSocket.isInputShutdown()) {
                        throw new InterruptedException();
                    } else {
                        is = rSocket.getInputStream();
                        // Only bytes that are already available are read. The inner loop keeps
                        // calling read until all count bytes have arrived, because one read can
                        // return fewer. Bytes left after a rebuilt frame are parsed even when
                        // nothing new has arrived.
                        int count = is.available();
                        if (count > 0 || recevierTailBytes != null) {
                            data = new byte[count];
                            int pos = 0;
                            while (pos < count) {
                                pos += is.read(data, pos, count - pos);
                            }
                            // Each pass that returns true dispatches one complete frame from the
                            // front of data and drops it. The loop ends when what is left is under
                            // 6 bytes, is not a frame start, is at most one frame long, or continues
                            // a frame being rebuilt.
                            while (checkDatasHead()) {
                            }
                            // continue skips the 50 ms sleep, so the loop polls again at once.
                            if (isLittleSix) {
                                //数据太少，放到头部标志变量HeadByte，等待下一帧ReadThread一起进行解析
                                continue;
                            }
                            // Reached with data holding at most one frame from its start, or with
                            // a rebuild in progress. Example: allLen 4 gives a 14-byte frame; 6
                            // bytes start recevierbytes with recevierLen 6, and a next read of 10
                            // bytes copies 8, completes the frame and leaves 2 in tail.
                            if (recevierbytes != null || data.length < allLen + 10) {
                                //数据长度小于数据包长度
                                if (recevierbytes == null) {
                                    //判断之前是否有被分包的数据
                                    recevierbytes = new byte[allLen + 10];
                                    for (int index = 0; index < data.length; index++) {
                                        recevierbytes[index] = data[index];
                                    }
                                    recevierLen = data.length;
                                    continue;
                                } else {
                                    int copylen = 0;
                                    // More bytes than the frame still needs: only the missing part
                                    // is copied, and the rest, the start of the next frame, goes
                                    // to tail.
                                    if ((data.length + recevierLen) > (allLen + 10)) {
                                        //如果收到的数据长度大于数据包剩余长度
                                        copylen = allLen + 10 - recevierLen;
                                        tail = Arrays.copyOfRange(data, copylen, data.length);
                                    } else {
                                        tail = null;
                                        copylen = data.length;
                                    }
                                    for (int i = 0; i < copylen; i++) {
                                        recevierbytes[recevierLen + i] = data[i];
                                    }
                                    recevierLen = recevierLen + copylen;
                                    // Only a full frame is dispatched; otherwise recevierbytes is
                                    // kept and the next pass adds to it. The payload is bytes 5 up
                                    // to allLen + 5, skipping the 5-byte header and the 5 closing
                                    // bytes.
                                    if (recevierLen == allLen + 10) {
                                        //当前数据包满足解析条件，则截取有效数据进行解析
                                        byte[] allDatas = Arrays.copyOfRange(recevierbytes, 5,
                                                allLen + 5);
                                        // State is reset before the callback, so the next pass
                                        // starts a new frame.
                                        recevierLen = 0;
                                        allLen = 0;
                                        recevierbytes = null;
                                        SocketRespon.getInstance()
                                                .UnpackResponedData(type, allDatas);
                                        // The bytes after the frame move from tail to
                                        // recevierTailBytes. This way they are put in front of the
                                        // next pass's data and not lost.
                                        checkTailData();
                                    }
                                }
                            } else if (data.length == allLen + 10) {
                                //正好是一包数据，直接进行处理
                                recevierbytes = null;
                                //截取有效数据进行解析
                                byte[] allDatas = Arrays.copyOfRange(data, 5,
                                        allLen + 5);
                                // data is exactly one frame, so its payload is dispatched and
                                // nothing is kept.
                                SocketRespon.getInstance()
                                        .UnpackResponedData(type, allDatas);
                            }
                        }
                    }
                    // available() does not block, so the loop polls; an interrupt from
                    // destroySocket during this sleep throws InterruptedException and ends the
                    // thread.
                    Thread.sleep(50);
                }
                // Leaving the loop through the interrupted check goes to the same handler as the
                // other stops.
                throw new InterruptedException();
            } catch (InterruptedException ex) {
                Log.i("xxxSocket", "数据解析线程打断#001" + ex.toString());
            } catch (IOException ex) {
                Log.i("xxxSocket", "数据解析线程出错#002" + ex.toString());
            } catch (Exception ex) {
                Log.i("xxxSocket", "数据解析线程出错#003" + ex.toString());
                ex.printStackTrace();
            }
        }
    }

    /**
     * requestType and requestBundle hold the last request passed to sendMsg; initSocket sends it
     * again after a new connection is made.
     */
    private int requestType;
    private Bundle requestBundle;
    /**
     * Only the most recent send thread is kept, and destroySocket interrupts only that one.
     */
    private Thread sendMsgThread;

    /**
     * 在新线程中发送请求 *
     */
    public void sendMsg(final int requstType, final Bundle bundle) {
        // sendMsg returns at once; the send and any reconnect it causes run on this new thread, so
        // a caller does not wait on the network.
        sendMsgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // These values are stored so that a send which triggers a reconnect can be
                // repeated once the new socket is up. They are stored under the send's lock, so the
                // repeated request is this one and not that of another send waiting for the lock.
                synchronized (SocketService.this) {
                    requestBundle = bundle;
                    requestType = requstType;
                    startSend(requstType, bundle);
                }
            }
        });
        sendMsgThread.start();
    }

    /**
     * Starts the heartbeat chain after 10 s; a second call adds another pending message, which the
     * handler removes when the first one fires.
     */
    public void sendHeartBeat() {
        mHandler.sendEmptyMessageDelayed(1, HEART_BEAT_RATE);
    }

    /**
     * 发送数据，未连接时重新连接socket
     **/
    private synchronized void startSend(int type, Bundle bundle) {
        if (socket != null && socket.isConnected() && !socket.isClosed()) {
            if (mReadThread == null || !mReadThread.isAlive()) {
                Log.i("xxxSocket", "读线程没有开启,重启");
                // Partial-frame buffers from the old thread are cleared, so they are not joined to
                // bytes read by the new one.
                clearData();
                mReadThread = new ReadThread(socket);
                mReadThread.start();
            }
            try {
                // Rechecked because the output side can be shut down while the socket still counts
                // as connected.
                if (socket.isConnected() && !socket.isClosed() && !socket.isOutputShutdown()) {
                    ByteBuffer buffer = SocketRequest.getInstance()
                            .getPackedRequestData(type, bundle);
                    buffer.flip();
                    OutputStream os = socket.getOutputStream();
                    // os.write sends the buffer's whole backing array; a zero-length array is
                    // logged and not written.
                    if (buffer.array().length != 0) {
                        os.write(buffer.array());
                        os.flush();
                        Log.i("xxxSocket", " 发送数据成功outputStream.flush();");
                    } else {
                        Log.i("xxxSocket", " 写入空数据!!!!!!!!");
                    }
                }
            } catch (SocketException ex) {
                // The connection is torn down in AutoConnect; a later sendMsg then reconnects
                // through the else branch below.
                Log.i("xxxSocket", " SocketException异常,管道崩溃,发送失败;");
                AutoConnect(2);
                ex.printStackTrace();
            } catch (Exception ex) {
                // Any other failure also posts a NetErr here, and AutoConnect may post a second
                // one.
                Log.i("xxxSocket", "Exception异常,发送失败;");
                AutoConnect(3);
                EventBus.getDefault().post(new NetErr("连接服务器失败,请重试#004_3"));
                ex.printStackTrace();
            }
        } else {
            Log.i("xxxSocket", "没连接重连socket");
            initSocket(Constant.IPs, Constant.PORTs);
        }
    }

    /**
     * 连接异常时，自动检测
     */
    private void AutoConnect(int num) {
        // Always destroys the socket first. On the welcome or login screen the error is reported
        // by a NetErr event carrying num; on any other screen LoginActivity.autoLogin is called
        // instead.
        Log.i("xxxSocket", " 发送数据失败！SocketException--连接服务器失败,正在尝试重新连接#004_2;");
        destroySocket();
        String RunningActivityName = VersionUtils.getRunningActivityName(SocketService.this);
        Log.i("xxx", "RunningActivityName=" + RunningActivityName);
        if (RunningActivityName.contains("WelcomeActivity") || RunningActivityName.contains(
                "LoginActivity")) {
            EventBus.getDefault().post(new NetErr("连接服务器失败,请重试#004_" + num));
        } else {
            LoginActivity.autoLogin();
        }
    }

    /**
     * 创建socket *
     */
    private void initSocket(String mhost, int mport) {
        // Connects with a 5 s timeout and sets a 10 s read timeout. Each failure posts a NetErr
        // with its own code; a refused connection throws ConnectException, a SocketException, and
        // gives #006. The subclasses must be caught before IOException, or the code would not
        // compile.
        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
            socket = new Socket();
            Log.i("xxxSocket", " 连接socket1");
            SocketAddress socketAddress = new InetSocketAddress(mhost, mport);
            Log.i("xxxSocket", "连接socket2");
            socket.connect(socketAddress, 5000);
            Log.i("xxxSocket", " 连接socket3");
            socket.setSoTimeout(10000);
            if (socket != null && !socket.isClosed() && socket.isConnected()) {
                Log.i("xxxSocket", "再次发送信息");
                // The stored request goes out on a new thread that waits for the service lock,
                // held by the startSend that called this method; it then finds the socket
                // connected, starts the read thread and writes.
                sendMsg(requestType, requestBundle);
            }
        } catch (SocketException ex) {
            Log.i("xxxSocket", " 连接服务器失败,请检查网络#006");
            EventBus.getDefault().post(new NetErr("连接服务器失败,请检查网络#006"));
            ex.printStackTrace();
        } catch (SocketTimeoutException ex) {
            Log.i("xxxSocket", " 连接服务器失败,请检查网络#001");
            EventBus.getDefault().post(new NetErr("连接服务器失败,请检查网络,连网超时#005"));
            ex.printStackTrace();
        } catch (UnknownHostException ex) {
            Log.i("xxxSocket", "连接服务器失败,请检查网络#002");
            EventBus.getDefault().post(new NetErr("连接服务器失败,请检查网络#002"));
            ex.printStackTrace();
        } catch (IOException ex) {
            Log.i("xxxSocket", " 连接服务器失败,请检查网络#003");
            EventBus.getDefault().post(new NetErr("连接服务器失败,请检查网络#003"));
            ex.printStackTrace();
        } catch (Exception ex) {
            Log.i("xxxSocket", " 连接服务器失败,请检查网络#004");
            EventBus.getDefault().post(new NetErr("连接服务器失败,请检查网络#004_1"));
            ex.printStackTrace();
        }
    }

    /**
     * Set by checkDatasHead when fewer than 6 bytes were held back in recevierHeadBytes; tells run
     * to wait for the next read.
     */
    private boolean isLittleSix = false;
    /**
     * Bytes parsed in the current pass; checkDatasHead puts held-back bytes in front and cuts
     * dispatched frames off its front.
     */
    private byte[] data;
    /**
     * Payload length from the last header, big-endian from bytes 3 and 4; the whole frame is
     * allLen + 10 bytes.
     */
    private int allLen;
    /**
     * Command byte from header byte 2, sign-extended, so 0x80 becomes -128; passed with each
     * payload.
     */
    private int type;
    /**
     * 保存上一包解析后剩余的尾部数据
     **/
    private void checkTailData() throws InterruptedException {
        // Copies tail and clears it in finally, so leftover bytes sit in one field only; any
        // exception becomes an InterruptedException, which ends the read thread.
        try {
            if (tail != null) {
                recevierTailBytes = Arrays.copyOf(tail, tail.length);
            } else {
                recevierTailBytes = null;
            }
        } catch (Exception ex) {
            throw new InterruptedException();
        } finally {
            tail = null;
        }
    }

    private byte[] recevierTailBytes;//上一包解析后剩余的数据，拼接到新数据前面
    private byte[] recevierHeadBytes;//不足6字节的数据，拼接到下一帧数据前面
    /**
     * 检测头部补齐的数据及新的数据
     **/
    private boolean checkDatasHead() throws InterruptedException {
        // Returns true only after dispatching one whole frame and cutting it off the front of
        // data, so run calls it in a loop. Tail bytes are joined first and head bytes then in
        // front of them, giving head + tail + new data; both are cleared after, so each leftover
        // is used once.
        try {
            //判断尾部拼接是否为空
            if (recevierTailBytes != null && data != null) {
                byte[] data_byte_bak = new byte[recevierTailBytes.length + data.length];
                System.arraycopy(recevierTailBytes, 0, data_byte_bak, 0,
                        recevierTailBytes.length);
                System.arraycopy(data, 0, data_byte_bak, recevierTailBytes.length, data.length);
                data = data_byte_bak;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new InterruptedException();
        }
        try {
            //判断头部拼接是否为空
            if (recevierHeadBytes != null && data != null) {
                byte[] data_byte_bak = new byte[recevierHeadBytes.length + data.length];
                System.arraycopy(recevierHeadBytes, 0, data_byte_bak, 0,
                        recevierHeadBytes.length);
                System.arraycopy(data, 0, data_byte_bak, recevierHeadBytes.length, data.length);
                data = data_byte_bak;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new InterruptedException();
        }
        recevierTailBytes = null;
        recevierHeadBytes = null;
        // While a frame is being rebuilt, the new bytes continue it and carry no header.
        if (recevierbytes != null) {
            isLittleSix = false;
            return false;
        }
        // Fewer than 6 bytes are kept whole in recevierHeadBytes and put in front of the next
        // read's data.
        if (data.length < 6) {
            //数据太少，放到头部标志变量HeadByte，等待下一帧ReadThread一起进行解析
            recevierHeadBytes = new byte[data.length];
            for (int index = 0; index < data.length; index++) {
                recevierHeadBytes[index] = data[index];
            }
            isLittleSix = true;
            return false;
        } else {
            isLittleSix = false;
            //判断头部字段是否正确
            if ((data[0] == Constant.HEAD1_TEMP) && (data[1] == Constant.HEAD2_TEMP)) {
                //读取命令字及有效数据长度
                type = data[2];
                // Read as unsigned: bytes 0x01 0x02 give 258, and 0xFF 0xFF give 65535 rather than
                // -1 because of the & 0xFFFF.
                allLen = byte2Short(
                        new byte[]{data[3], data[4]}) & 0xFFFF;
                Log.i("xxx", "收到数据中有效数据长度allLen=" + allLen);
                //判断数据长度是否大于allLen
                if (data.length > allLen + 10) {
                    // With allLen 4 and 20 bytes in data, payload bytes 5 to 8 are dispatched and
                    // the first 14 bytes dropped, keeping the last 6.
                    byte[] allDatas = Arrays.copyOfRange(data, 5, allLen + 5);
                    SocketRespon.getInstance().UnpackResponedData(type, allDatas);
                    data = Arrays.copyOfRange(data, allLen + 10, data.length);
                    return true;
                } else {
                    // data holds one frame or less; run decides between dispatching it and
                    // starting a rebuild.
                    recevierbytes = null;
                    return false;
                }
            } else {
                // No header is read, so type and allLen keep their previous values.
                return false;
            }
        }
    }

    /**
     * 清除保留数据 *
     */
    private void clearData() {
        // Resets all frame-parsing state; called before a new read thread starts and when the
        // socket is destroyed.
        isLittleSix = false;
        data = null;
        allLen = 0;
        recevierLen = 0;
        recevierbytes = null;
        tail = null;
        recevierTailBytes = null;
        recevierHeadBytes = null;
    }

    public static short byte2Short(byte[] data) {
        // Big-endian: {0x01, 0x02} gives 258; values over 0x7FFF come out negative, which is why
        // checkDatasHead masks the result with 0xFFFF.
        return (short) (((data[0] & 0xff) << 8) | (data[1] & 0xff));
    }

    //按小端字节序从offset开始读取4个字节转换为int
    public static int bytesToInt(byte[] bytes, int offset) {
        // Bytes {0x01, 0x00, 0x00, 0x00} at offset 0 give 1; offset + 3 must be inside the array.
        return bytes[offset] & 0xFF | ((bytes[offset + 1] & 0xFF) << 8) | ((bytes[offset + 2] &
                0xFF) << 16) | ((bytes[offset + 3] & 0xFF) << 24);
    }
    /**
     * 调换int的字节顺序
     */
    public static int toLittleEndian(int value) {
        // Reverses all four bytes: 0x01020304 becomes 0x04030201, and applying it twice gives the
        // original value.
        int c0 = ((value & 0xff) << 24);
        int c1 = ((((value >> 8) & 0xff)) << 16);
        int c2 = ((((value >> 16) & 0xff)) << 8);
        int c3 = (((value >> 24) & 0xff));
        return c0 | c1 | c2 | c3;
    }

    public synchronized void destroySocket() {
        // Synchronized with startSend: a send in progress ends before the socket is closed.
        // Buffered frame data is cleared and the heartbeat is stopped before the threads and
        // socket are released. The fields are nulled in finally, so they are reset even if close
        // throws.
        clearData();
        Log.i("xxx", "destroySocket()");
        mHandler.removeMessages(1);
        if (sendMsgThread != null) {
            sendMsgThread.interrupt();
        }
        try {
            if (mReadThread != null) {
                // The read thread stops at its interrupted check or through the
                // InterruptedException from its sleep; a closed socket also makes its next check
                // end it.
                mReadThread.interrupt();
            }
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            sendMsgThread = null;
            socket = null;
            mReadThread = null;
        }
    }

    public SocketService() {
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private NetChangeBroadcastReceiver netChangeReceiver;

    @Override
    public void onCreate() {
        Logger.i("网络连接服务启动onCreate()");
        // Listens for Wi-Fi state, network state and connectivity broadcasts for the service's
        // whole life.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netChangeReceiver = new NetChangeBroadcastReceiver(), mFilter);
        super.onCreate();
    }

    int mStartMode;       // indicates how to behave if the service is killed
    IBinder mBinder;      // interface for clients that bind
    boolean mAllowRebind; // indicates whether onRebind should be used

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is starting, due to a call to startService()
        Log.i("xxxMyService", "SocketService:onStartCommand()");
        // Returned as it is; while it holds the int default 0, that equals
        // Service.START_STICKY_COMPATIBILITY.
        return mStartMode;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("xxxMyService", "SocketService:onUnbind()");
        // When true, Android calls onRebind for later binds instead of onBind.
        return mAllowRebind;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("xxxMyService", "SocketService:onBind()");
        // Every binding gets the same LocalBinder instance.
        return localBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i("xxxMyService", "SocketService:onRebind()");
    }

    @Override
    public void onDestroy() {
        // Unregistering needs the registration made in onCreate; the socket is torn down after.
        unregisterReceiver(netChangeReceiver);
        destroySocket();
        Log.i("xxxMyService", "SocketService:onDestroy()");
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the service. Message 1 is the heartbeat: each one removes other pending heartbeats,
     * sends CMD_HEART_BEAT through SocketRequest and schedules the next in 10 s, so at most one
     * stays pending.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                mHandler.removeMessages(1);
                SocketRequest.getInstance().sendMsg(Constant.CMD_HEART_BEAT, null);
                mHandler.sendEmptyMessageDelayed(1, HEART_BEAT_RATE);
            }
        }
    };

}
