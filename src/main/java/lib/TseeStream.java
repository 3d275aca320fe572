/*
 * Connects a FunclibAgent to TseeSocket listeners. Requests are queued onto one background handler
 * thread, and agent responses come back through static callbacks that find the listener by device
 * ID. A watch request records its socket in the static listenerList and logs in first when the
 * agent's stat is nonzero. Login success then notifies every listed socket, a watch response goes
 * to the matching socket and registers the media callback, and frame data is routed per device.
 * getInstance must run before any request, because start creates the handler, and INIT must be
 * handled before func is used.
 */
package lib;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.lorsaza.EyeRemoteCommand;
import com.video.h264.GlobalUtil;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Runs library requests on its own thread. Public methods post a message, and handleMessage
 * performs the call. Watch and stop arguments travel in the message, and handleMessage puts them in
 * instance fields.
 */
public class TseeStream extends HandlerThread implements Handler.Callback {
    /**
     * The handler is static, so it is created once in start and shared by every instance. Requests
     * posted before it exists are dropped by the null checks in the public methods.
     */
    private static TseeStream mInstance = null;
    private static Handler mHandler = null;

    /**
     * Assigned only when an INIT message is handled, so every method that calls func relies on
     * init having been processed first.
     */
    private static FunclibAgent func;
    /**
     * Sockets with an outstanding watch. They are added on AddWatch and removed on StopWatch on
     * the handler thread, and the static callbacks read them to map a device ID to its socket. A
     * socket added twice is still listed once after one removal, because remove drops only the
     * first occurrence.
     */
    private static LinkedList<TseeSocket> listenerList = new LinkedList<TseeSocket>();

    /**
     * Arguments of the most recent watch and stop, overwritten by each AddWatch or StopWatch
     * message. addWatchByLogin reports failure to addlistener, which is the socket of the latest
     * watch.
     */
    String addpDevId;
    int addnStreamNo;
    TseeSocket addlistener;
    TseeSocket stoplistener;
    String stoppDevId;
    public boolean isRun;

    public TseeStream(String name, int priority) {
        super(name, priority);
    }

    public interface TseeStreamCallBack {// 回调接口
        void TseeLoginSucc(byte[] loginSuccData);

        void TseeWatchSucc(FunclibAgent.TPS_AddWachRsp addWatchRsp);

        void TseeWatchFail();

        void TseeStartTalk(FunclibAgent.TPS_TALKRsp messageData);

        void TseeStopTalk();

        void TseeLoginFail();

        int mediaRecvCallBack(String szDevId, int nMediaType, byte[] pFrameData, int nDataLen);
    }

    // 定义了TSEE协议的常量标识
    public class LibType {
        public static final int INIT = 9; // 初始化登录
        public static final int AddWatch = 16; // 添加查看
        public static final int StopWatch = 17; // 删除查看
        public static final int AddTalk = 18; // 添加对讲
        public static final int StopTalk = 19; // 删除对讲
        public static final int SendPTZ = 20; // 发送PTZ
    }

    public Handler handler() {
        return mHandler;
    }

    public static TseeStream getInstance() {
        if (mInstance != null)
            return mInstance;
        try {
            mInstance = new TseeStream("TseeStream", 3);
            mInstance.start();
        } catch (Exception e) {
        }
        return mInstance;
    }

    /**
     * Posts INIT unless one is already queued, so repeated calls made before the thread handles it
     * collapse into one.
     */
    public void init() {
        Log.e("TseeStream", "init");
        if (mHandler != null) {
            boolean hasmessage = mHandler.hasMessages(LibType.INIT);
            if (hasmessage == false) {
                Message msg = mHandler.obtainMessage(LibType.INIT);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Parses the watch response, decodes its device ID with the platform default charset, and
     * looks for the socket whose DeviceID equals it. When nothing matches, the loop leaves the
     * last socket in listener, which is why the ID is compared again afterwards. A result of 0
     * reports success and registers the media callback with the agent. Any other result reports a
     * failed watch. A parse IOException is only printed.
     */
    public static void TseeWatchSucc(byte[] watchSuccData) {
        FunclibAgent.TPS_AddWachRsp addWatchRsp;
        try {
            addWatchRsp = FunclibAgent.TPS_AddWachRsp.deserialize(watchSuccData, 0);
            byte[] szDevId = addWatchRsp.szDevId;
            String pDevId = new String(szDevId); // 通过设备ID找到具体socket
            TseeSocket listener = null;
            if (listenerList == null || listenerList.size() == 0) {
                return; // SOCKET已被释放
            }
            for (int i = 0; i < listenerList.size(); i++) {
                listener = listenerList.get(i);
                if (listener.DeviceID().equals(pDevId)) {
                    break;
                }
            }
            if (!listener.DeviceID().equals(pDevId))
                return; // no socket watches this device
            Log.e("", "addWatchRsp.nResult" + addWatchRsp.nResult);
            if (addWatchRsp.nResult == 0) {
                listener.TseeWatchSucc(addWatchRsp);
                func.addMediaCallback(mediaRecvClallBack);
                Log.e("", "add mediaRecvCallBack");
            } else {
                Log.e("TSeeStream", "watch fail");
                listener.TseeWatchFail(); // 查看失败
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same device-ID lookup as TseeWatchSucc, but for a talk response. The response goes
     * to the matching socket without any result code being checked.
     */
    public static void TseeStartTalk(byte[] messageData) {
        FunclibAgent.TPS_TALKRsp addTalkRsp;
        try {
            addTalkRsp = FunclibAgent.TPS_TALKRsp.deserialize(messageData, 0);
            byte[] szDevId = addTalkRsp.szDevId;
            String pDevId = new String(szDevId); // 通过设备ID找到具体socket
            TseeSocket listener = null;
            if (listenerList == null || listenerList.size() == 0) {
                return; // SOCKET已被释放
            }
            for (int i = 0; i < listenerList.size(); i++) {
                listener = listenerList.get(i);
                if (listener.DeviceID().equals(pDevId)) {
                    break;
                }
            }
            if (!listener.DeviceID().equals(pDevId))
                return; // no socket watches this device
            listener.TseeStartTalk(addTalkRsp);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void TseeWatchFail(TseeStreamCallBack listener) {
        listener.TseeWatchFail();
    }

    // TSEE查看
    public void addWatch(String pDevId, int nStreamNo, TseeSocket listener) {
        if (mHandler != null) {
            // Each request carries its own arguments, so one made while another waits is kept.
            Message msg = mHandler.obtainMessage(LibType.AddWatch, nStreamNo, 0, new Object[] { pDevId, listener });
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Sends the watch directly, on the caller's thread rather than through the handler, and only
     * when the agent's stat is 0. It checks videoSuvRight first and reports failure to addlistener
     * when that isn't 1. When stat is nonzero the call does nothing.
     */
    public void addWatchByLogin(String pDevId, int nStreamNo, TseeSocket listener) {
        if (func.getStat() == 0) { // 直接响应查看
            FunclibAgent.UserRight TSEERight = func.getRight();
            if (TSEERight != null) {
                if (TSEERight.videoSuvRight != 1)// no right
                {
                    TseeWatchFail(this.addlistener); // 查看失败
                }
            }
            func.addWatch(pDevId, nStreamNo);
        }
    }

    // TSEE停止查看
    public void stopWatch(String pDevId, TseeSocket listener) {
        // Stop arguments travel in the message just as watch arguments do. Unlike PTZ commands,
        // pending stops are never merged.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(LibType.StopWatch, new Object[] { pDevId, listener });
            mHandler.sendMessage(msg);
        }
    }

    // 处理PTZ
    public void sendPTZ(String pDevId, EyeRemoteCommand command) {
        // Direction commands use PTZ1 with GlobalUtil.PTZstep as both values, and lens commands
        // use PTZ2 with a single name. Any command outside the listed ones leaves pPtzCmd null,
        // and the pair is still queued.
        String[] ptzString = new String[2];
        String pPtzCmd = null;
        if (command == EyeRemoteCommand.DirectUp) {
            pPtzCmd = FunclibAgent.PTZ1.ptzString("up", GlobalUtil.PTZstep, GlobalUtil.PTZstep);
        } else if (command == EyeRemoteCommand.DirectDown) {
            pPtzCmd = FunclibAgent.PTZ1.ptzString("down", GlobalUtil.PTZstep, GlobalUtil.PTZstep);
        } else if (command == EyeRemoteCommand.DirectLeft) {
            pPtzCmd = FunclibAgent.PTZ1.ptzString("left", GlobalUtil.PTZstep, GlobalUtil.PTZstep);
        } else if (command == EyeRemoteCommand.DirectRight) {
            pPtzCmd = FunclibAgent.PTZ1.ptzString("right", GlobalUtil.PTZstep, GlobalUtil.PTZstep);
        } else if (command == EyeRemoteCommand.ZoomIn) {
            pPtzCmd = FunclibAgent.PTZ2.ptzString("zoomtele");
        } else if (command == EyeRemoteCommand.ZoomOut) {
            pPtzCmd = FunclibAgent.PTZ2.ptzString("zoomwide");
        } else if (command == EyeRemoteCommand.FocusInc) {
            pPtzCmd = FunclibAgent.PTZ2.ptzString("FocusFarAutoOff");
        } else if (command == EyeRemoteCommand.FocusDec) {
            pPtzCmd = FunclibAgent.PTZ2.ptzString("FocusNearAutoOff");
        } else if (command == EyeRemoteCommand.ApertureInc) {
            pPtzCmd = FunclibAgent.PTZ2.ptzString("IrisOpenAutoOff");
        } else if (command == EyeRemoteCommand.ApertureDec) {
            pPtzCmd = FunclibAgent.PTZ2.ptzString("IrisCloseAutoOff");
        } else if (command == EyeRemoteCommand.Stop) {
            pPtzCmd = FunclibAgent.PTZ2.ptzString("stop");
        }
        // The device ID and the command string travel together as one array in msg.obj, which the
        // SendPTZ case reads back.
        ptzString[0] = pDevId;
        ptzString[1] = pPtzCmd;
        if (mHandler != null) {
            boolean hasmessage = mHandler.hasMessages(LibType.SendPTZ);
            // A command still waiting absorbs the next one, but never a stop.
            if (hasmessage == false || command == EyeRemoteCommand.Stop) {
                Message msg = mHandler.obtainMessage(LibType.SendPTZ, ptzString);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Calls the agent directly on the caller's thread and only logs its result code.
     */
    public void setTalk(boolean talk, String pDevid) {
        if (talk == true) {
            int result = func.startTalk(pDevid);
            Log.e("", "startTalk result:" + result);
        } else {
            int result = func.stopTalk(pDevid);
            Log.e("", "stopTalk result:" + result);
        }
    }

    /**
     * Registered with the agent in INIT or just before login. Types 8194 and 8195 go to every
     * listed socket, and 8195 also sets the agent stat to 0 so later watches skip login. Payloads
     * of types 8196 and 8199 are parsed only when nDataLen covers the whole response struct, so a
     * short buffer is ignored. Other types are only logged, and 0 is always returned.
     */
    static final FunclibAgent.MsgRspCallBack callback = new FunclibAgent.MsgRspCallBack() {
        @Override
        public int msgRspCallBack(int nMsgType, byte[] pData, int nDataLen) {
            TseeSocket listener;
            Log.e("TseeStream", "msgRspCallBack:" + nMsgType);
            // 判断消息
            switch (nMsgType) {
                case 8194: // 登录失败
                    for (int i = 0; i < listenerList.size(); i++) {
                        listener = listenerList.get(i);
                        listener.TseeWatchFail();
                    }
                    break;
                case 8195: // 接收到登录成功
                    func.setStat(0);
                    for (int i = 0; i < listenerList.size(); i++) {
                        listener = listenerList.get(i);
                        listener.TseeLoginSucc(pData);
                    }
                    break;
                case 8196:
                    if (nDataLen >= FunclibAgent.TPS_AddWachRsp.GetStructSize()) {
                        TseeWatchSucc(pData);
                    }
                    break;
                case 8199:
                    Log.e("TseeStream", "talk");
                    if (nDataLen >= FunclibAgent.TPS_TALKRsp.GetStructSize()) {
                        TseeStartTalk(pData);
                    }
                    break;
                case 8200:
                    Log.e("TseeStream", "stop talk");
                    break;
            }
            return 0;
        }
    };

    /**
     * Hands each frame to the first socket whose DeviceID equals pDevId. Frames for devices with
     * no listed socket are dropped, and 0 is returned either way.
     */
    static FunclibAgent.MediaRecvCallBack mediaRecvClallBack = new FunclibAgent.MediaRecvCallBack() {
        @Override
        public int mediaRecvCallBack(String pDevId, int nMediaType, byte[] pFrameData, int nDataLen) {
            if (listenerList != null) { // 通过设备ID找到具体socket
                int size = listenerList.size();
                for (int i = 0; i < size; i++) {
                    TseeSocket listener = listenerList.get(i);
                    if (listener.DeviceID().equals(pDevId)) {
                        listener.mediaRecvCallBack(pDevId, nMediaType, pFrameData, nDataLen);
                        return 0;
                    }
                }
            }
            return 0;
        }
    };

    /**
     * Runs on this thread's looper. Returning false lets Handler also run its own handleMessage
     * for the message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case LibType.INIT: // 初始化
                func = GlobalUtil.TSeeAgent;
                if (func.getStat() == 0) {
                    func.addCallback(callback);
                }
                break;
            case LibType.AddWatch: // TSEE查看
                addpDevId = (String) ((Object[]) msg.obj)[0];
                addnStreamNo = msg.arg1;
                addlistener = (TseeSocket) ((Object[]) msg.obj)[1];
                listenerList.add(addlistener);
                // A nonzero stat is treated as not logged in. The agent is initialised and a login
                // is started, but the watch itself is not sent here. If init returns nonzero,
                // nothing more happens for this request.
                if (func.getStat() != 0) { // 先登录
                    int result = func.init();
                    if (result == 0) {
                        try {
                            func.addCallback(callback);
                            // The port string is parsed and narrowed to short. A parse or login
                            // exception is reported as a watch failure, and no watch is sent.
                            func.login(GlobalUtil.userNameString, GlobalUtil.passWordString,
                                    GlobalUtil.ServerString, (short) Integer
                                            .parseInt(GlobalUtil.portString));
                        } catch (Exception e) {
                            TseeWatchFail(addlistener);
                        }
                    }
                } else { // 直接响应查看
                    // When already logged in, the rights check mirrors addWatchByLogin and uses
                    // the fields just set from this message.
                    FunclibAgent.UserRight TSEERight = func.getRight();
                    if (TSEERight != null) {
                        if (TSEERight.videoSuvRight != 1)// no right
                        {
                            TseeWatchFail(this.addlistener);
                        }
                    }
                    func.addWatch(addpDevId, addnStreamNo);
                }
                break;
            case LibType.StopWatch: // TSEE停止查看
                stoppDevId = (String) ((Object[]) msg.obj)[0];
                stoplistener = (TseeSocket) ((Object[]) msg.obj)[1];
                // The socket is removed before stopWatch is called, so responses or frames that
                // arrive afterwards no longer find it.
                listenerList.remove(stoplistener);
                func.stopWatch(stoppDevId);
                break;
            case LibType.SendPTZ: // 发送PTZ
                String[] ptzString = (String[]) msg.obj;
                func.ptzAction(ptzString[0], ptzString[1]);
                break;
        }
        return false;
    }

    @Override
    public void start() {
        super.start();
        if (mHandler == null) {
            mHandler = new Handler(this.getLooper(), this);
        }
        Log.e("TseeStream", "start");

    }

}
