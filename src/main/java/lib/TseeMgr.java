/*
 * Keeps one TseeSocket per SourceIdent in a process-wide singleton and routes video, PTZ, audio
 * and talk requests to it. startVideo creates and registers a socket. The other calls look the
 * socket up with searchSocket and return, or return false, when none exists. stopVideo drops the
 * socket once its listener list is empty. The shared Vector, created lazily through getInstance,
 * is the only state.
 */
package lib;

import com.lorsaza.EyeRemoteCommand;
import com.lorsaza.SourceIdent;

import java.util.Vector;

public class TseeMgr {
    private static TseeMgr mInstance = null;
    private Vector<TseeSocket> mTransSet = null;

    public static TseeMgr getInstance() {
        if (mInstance != null)
            return mInstance;
        try {
            mInstance = new TseeMgr();
        } catch (Exception e) {
        }
        return mInstance;
    }

    private TseeMgr() {
        mTransSet = new Vector<TseeSocket>();
    }

    /**
     * Linear scan that compares each entry with isSameIdent. The null check keeps the first match,
     * so if two entries share an ident the earlier one wins. Returns null when nothing matches.
     */
    private TseeSocket searchSocket(SourceIdent ident) {
        int size = mTransSet.size();
        TseeSocket socket = null;
        for (int i = 0; i < size; ++i) {
            TseeSocket tmp = mTransSet.get(i);
            SourceIdent ident2 = tmp.getIdent();
            if (ident2.isSameIdent(ident)) {
                if (socket == null)
                    socket = tmp;
            }
        }
        return socket;
    }

    /**
     * Returns false and leaves the existing socket untouched when the ident already has one.
     * Otherwise the new socket is started with the callback before it is added to the set and
     * becomes visible to searchSocket.
     */
    public boolean startVideo(SourceIdent ident, TseeSocket.TseeSocketCallBack callback) {
        TseeSocket socket = searchSocket(ident);
        if (socket != null)
            return false;
        socket = new TseeSocket(ident, 0);
        socket.startVideo(callback);
        mTransSet.add(socket);
        return true;
    }

    public void stopVideo(SourceIdent ident, TseeSocket.TseeSocketCallBack callback) {
        TseeSocket socket = searchSocket(ident);
        if (socket == null)
            return;
        socket.removeListener(callback);
        int count = socket.getListenerList().size();
        // 只有引用计数为0才真正关闭
        if (count == 0) {
            socket.stopVideo();
            mTransSet.remove(socket);
        }
    }

    public void sendPTZ(SourceIdent ident, EyeRemoteCommand command) {
        TseeSocket socket = searchSocket(ident);
        if (socket == null)
            return;
        socket.sendPTZ(command);
    }

    public boolean setAudio(SourceIdent ident, boolean audio) {
        TseeSocket socket = searchSocket(ident);
        if (socket == null)
            return false;
        return socket.setAudio(audio);
    }

    /**
     * This getter and getTalk return false both for an unknown ident and for a socket with the
     * feature off, so callers can't tell the two cases apart.
     */
    public boolean getAudio(SourceIdent ident) {
        TseeSocket socket = searchSocket(ident);
        if (socket == null)
            return false;
        return socket.isAudio();
    }

    public boolean setTalk(SourceIdent ident, boolean talk) {
        TseeSocket socket = searchSocket(ident);
        if (socket == null)
            return false;
        return socket.setTalk(talk);
    }

    public boolean getTalk(SourceIdent ident) {
        TseeSocket socket = searchSocket(ident);
        if (socket == null)
            return false;
        return socket.isTalk();
    }

}
