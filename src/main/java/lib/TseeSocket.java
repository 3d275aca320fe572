/*
 * Ties one source to the TseeStream singleton and passes the stream's callbacks on to registered
 * listeners. startVideo adds a listener, initialises the stream and asks it to watch the device;
 * when the login succeeds, the socket asks again through addWatchByLogin before it tells
 * listeners. The listener list is copy-on-write, so callbacks on another thread can iterate it
 * while listeners are added or removed. mTalk follows the library's start and stop talk callbacks,
 * while mAudio is only a flag.
 */
package lib;

import com.lorsaza.EyeRemoteCommand;
import com.lorsaza.SourceIdent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One watched source. TseeStream routes the library's answers and frames for its device here, and
 * the socket hands them on to every listener.
 */
public class TseeSocket implements TseeStream.TseeStreamCallBack {
	/**
	 * A player's listener, told what the socket is told.
	 */
	public interface TseeSocketCallBack extends TseeStream.TseeStreamCallBack {
	}

	private final SourceIdent mIdent;
	private final int mStreamNo;
	private final List<TseeSocketCallBack> mListeners = new CopyOnWriteArrayList<TseeSocketCallBack>();
	private boolean mAudio = false;
	private boolean mTalk = false;

	public TseeSocket(SourceIdent ident, int streamNo) {
		mIdent = ident;
		mStreamNo = streamNo;
	}

	public SourceIdent getIdent() {
		return mIdent;
	}

	public String DeviceID() {
		return mIdent.getDeviceId();
	}

	/**
	 * Every call adds the listener again and reruns init and addWatch, so a listener added twice
	 * gets every callback twice.
	 */
	public void startVideo(TseeSocketCallBack callback) {
		mListeners.add(callback);
		TseeStream stream = TseeStream.getInstance();
		stream.init();
		stream.addWatch(DeviceID(), mStreamNo, this);
	}

	public void removeListener(TseeSocketCallBack callback) {
		// Removes only one occurrence of a listener added more than once.
		mListeners.remove(callback);
	}

	public List<TseeSocketCallBack> getListenerList() {
		return mListeners;
	}

	public void stopVideo() {
		// Listeners stay registered after stopVideo; a later startVideo adds to them.
		TseeStream.getInstance().stopWatch(DeviceID(), this);
	}

	public void sendPTZ(EyeRemoteCommand command) {
		TseeStream.getInstance().sendPTZ(DeviceID(), command);
	}

	// The sound is the player's to play or mute; the stream carries it either way.
	public boolean setAudio(boolean audio) {
		mAudio = audio;
		// Always returns true; only the flag changes.
		return true;
	}

	public boolean isAudio() {
		return mAudio;
	}

	// Talk counts as on once the library confirms it (TseeStartTalk).
	public boolean setTalk(boolean talk) {
		TseeStream.getInstance().setTalk(talk, DeviceID());
		// Turning talk off clears mTalk without waiting for TseeStopTalk; turning it on leaves
		// mTalk false until TseeStartTalk arrives.
		if (!talk)
			mTalk = false;
		return true;
	}

	public boolean isTalk() {
		return mTalk;
	}

	@Override
	public void TseeLoginSucc(byte[] loginSuccData) {
		// Watching is requested after the login succeeds and before listeners hear of the login.
		TseeStream.getInstance().addWatchByLogin(DeviceID(), mStreamNo, this);
		for (TseeSocketCallBack listener : mListeners)
			listener.TseeLoginSucc(loginSuccData);
	}

	@Override
	public void TseeWatchSucc(FunclibAgent.TPS_AddWachRsp addWatchRsp) {
		for (TseeSocketCallBack listener : mListeners)
			listener.TseeWatchSucc(addWatchRsp);
	}

	@Override
	public void TseeWatchFail() {
		for (TseeSocketCallBack listener : mListeners)
			listener.TseeWatchFail();
	}

	@Override
	public void TseeStartTalk(FunclibAgent.TPS_TALKRsp messageData) {
		// Set before listeners run, so a listener that calls isTalk already sees true.
		mTalk = true;
		for (TseeSocketCallBack listener : mListeners)
			listener.TseeStartTalk(messageData);
	}

	@Override
	public void TseeStopTalk() {
		mTalk = false;
		for (TseeSocketCallBack listener : mListeners)
			listener.TseeStopTalk();
	}

	@Override
	public void TseeLoginFail() {
		for (TseeSocketCallBack listener : mListeners)
			listener.TseeLoginFail();
	}

	@Override
	public int mediaRecvCallBack(String szDevId, int nMediaType, byte[] pFrameData, int nDataLen) {
		for (TseeSocketCallBack listener : mListeners)
			listener.mediaRecvCallBack(szDevId, nMediaType, pFrameData, nDataLen);
		// Listeners' return values are ignored; the socket always returns 0.
		return 0;
	}
}
