/*
 * Stand-in for the TSEE SDK: its native library and its cloud service can't be had here. It keeps
 * the calls that TseeStream, EyeDeviceInfo and GlobalUtil make and answers on its own thread, as
 * the library does: logins, watches with a stream of made-up video frames, talk, PTZ (logged),
 * and the cloud's device look-up from the directory file stubs/tsee-devices.txt.
 */
package lib;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FunclibAgent {
	public static final int MSG_LOGIN_FAIL = 8194;
	public static final int MSG_LOGIN_SUCC = 8195;
	public static final int MSG_ADD_WATCH = 8196;
	public static final int MSG_START_TALK = 8199;
	public static final int MSG_STOP_TALK = 8200;
	public static final int MEDIA_VIDEO = 1;
	public static final int DEV_ID_LEN = 32;
	// One line a device: id|name|type|online|host|lan host|lan port|port
	public static final String DIRECTORY = "stubs/tsee-devices.txt";

	// The library's own thread, shared like the native library.
	private static final ScheduledExecutorService library = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "tsee-library");
		thread.setDaemon(true);
		return thread;
	});

	private volatile MsgRspCallBack mMsgCallBack;
	private volatile MediaRecvCallBack mMediaCallBack;
	private volatile int mStat = -1;
	private final Map<String, ScheduledFuture<?>> mWatches = new ConcurrentHashMap<String, ScheduledFuture<?>>();

	public interface MsgRspCallBack {
		int msgRspCallBack(int nMsgType, byte[] pData, int nDataLen);
	}

	public interface MediaRecvCallBack {
		int mediaRecvCallBack(String pDevId, int nMediaType, byte[] pFrameData, int nDataLen);
	}

	public static class UserRight {
		public int videoSuvRight;
	}

	/**
	 * An answer about one device: its id (DEV_ID_LEN bytes, NUL-padded) and a little-endian
	 * result, 0 for success.
	 */
	public static class DeviceRsp {
		public byte[] szDevId;
		public int nResult;

		public static int GetStructSize() {
			return DEV_ID_LEN + 4;
		}

		static <T extends DeviceRsp> T read(T rsp, byte[] buf, int offset) throws IOException {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, offset, buf.length - offset));
			byte[] id = new byte[DEV_ID_LEN];
			in.readFully(id);
			int end = 0;
			while (end < id.length && id[end] != 0)
				end++;
			rsp.szDevId = Arrays.copyOf(id, end);
			rsp.nResult = Integer.reverseBytes(in.readInt());
			return rsp;
		}

		static byte[] write(String devId, int result) {
			return ByteBuffer.allocate(GetStructSize()).order(ByteOrder.LITTLE_ENDIAN)
					.put(Arrays.copyOf(devId.getBytes(), DEV_ID_LEN)).putInt(result).array();
		}
	}

	public static class TPS_AddWachRsp extends DeviceRsp {
		public static TPS_AddWachRsp deserialize(byte[] buf, int offset) throws IOException {
			return read(new TPS_AddWachRsp(), buf, offset);
		}
	}

	public static class TPS_TALKRsp extends DeviceRsp {
		public static TPS_TALKRsp deserialize(byte[] buf, int offset) throws IOException {
			return read(new TPS_TALKRsp(), buf, offset);
		}
	}

	public static class PTZ1 {
		public static String ptzString(String action, int hSpeed, int vSpeed) {
			return action + " " + hSpeed + " " + vSpeed;
		}
	}

	public static class PTZ2 {
		public static String ptzString(String action) {
			return action;
		}
	}

	public int init() {
		return 0;
	}

	public void addCallback(MsgRspCallBack callBack) {
		mMsgCallBack = callBack;
	}

	public void addMediaCallback(MediaRecvCallBack callBack) {
		mMediaCallBack = callBack;
	}

	public int getStat() {
		return mStat;
	}

	public void setStat(int stat) {
		mStat = stat;
	}

	// One account, allowed to watch.
	public UserRight getRight() {
		UserRight right = new UserRight();
		right.videoSuvRight = 1;
		return right;
	}

	// The cloud at server:port is not asked; any account with a user and a password logs in.
	public int login(String user, String pass, String server, short port) {
		boolean succ = user != null && user.length() > 0 && pass != null && pass.length() > 0;
		answer(succ ? MSG_LOGIN_SUCC : MSG_LOGIN_FAIL, user == null ? new byte[0] : user.getBytes());
		return 0;
	}

	/**
	 * Confirms the watch, then sends a frame every 40 ms until stopWatch.
	 */
	public int addWatch(final String devId, int streamNo) {
		answer(MSG_ADD_WATCH, DeviceRsp.write(devId, 0));
		final int[] count = { 0 };
		ScheduledFuture<?> frames = library.scheduleAtFixedRate(new Runnable() {
			public void run() {
				MediaRecvCallBack callBack = mMediaCallBack;
				byte[] frame = (devId + " frame " + count[0]++).getBytes();
				if (callBack != null)
					callBack.mediaRecvCallBack(devId, MEDIA_VIDEO, frame, frame.length);
			}
		}, 40, 40, TimeUnit.MILLISECONDS);
		ScheduledFuture<?> old = mWatches.put(devId, frames);
		if (old != null)
			old.cancel(false);
		return 0;
	}

	public int stopWatch(String devId) {
		ScheduledFuture<?> frames = mWatches.remove(devId);
		if (frames != null)
			frames.cancel(false);
		return 0;
	}

	public int ptzAction(String devId, String command) {
		Log.i("FunclibAgent", "ptz " + devId + ": " + command);
		return 0;
	}

	public int startTalk(String devId) {
		answer(MSG_START_TALK, DeviceRsp.write(devId, 0));
		return 0;
	}

	public int stopTalk(String devId) {
		answer(MSG_STOP_TALK, DeviceRsp.write(devId, 0));
		return 0;
	}

	/**
	 * Writes the device's XML, as the cloud sends it, into outBuf and returns its length; an
	 * unknown id writes nothing and returns -1.
	 */
	public int GetCloudDevInfo(String devId, byte[] outBuf, int outLen) {
		String[] tags = { "id", "name", "type", "online", "host", "lanhost", "lanport", "port" };
		try {
			for (String line : Files.readAllLines(Paths.get(DIRECTORY), StandardCharsets.UTF_8)) {
				String[] fields = line.split("\\|");
				if (fields.length != tags.length || !fields[0].equals(devId))
					continue;
				StringBuilder xml = new StringBuilder("<devices><device>");
				for (int i = 0; i < tags.length; i++)
					xml.append('<').append(tags[i]).append('>').append(fields[i]).append("</").append(tags[i]).append('>');
				byte[] bytes = xml.append("</device></devices>").toString().getBytes(StandardCharsets.UTF_8);
				int length = Math.min(bytes.length, outLen);
				System.arraycopy(bytes, 0, outBuf, 0, length);
				return length;
			}
		} catch (IOException e) {
			Log.e("FunclibAgent", "no directory: " + e);
		}
		return -1;
	}

	private void answer(final int msgType, final byte[] data) {
		library.execute(new Runnable() {
			public void run() {
				MsgRspCallBack callBack = mMsgCallBack;
				if (callBack != null)
					callBack.msgRspCallBack(msgType, data, data.length);
			}
		});
	}
}
