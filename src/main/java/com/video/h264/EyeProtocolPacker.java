/*
 * Builds login packets in two forms: one joined byte array, or the same bytes as four arrays that
 * a caller can write in turn. Both go through loginParts, which puts a fixed version-request TLV
 * before the login and computes the header length. newLogin and oldLogin fill the login value
 * through account, which writes the three text fields at fixed widths. Writing the four parts in
 * order gives exactly the joined array.
 */
package com.video.h264;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Builds the DVR login. A packet is an 8-byte header, packet_length (which counts the sequence
 * number and the body) and the sequence number, then TLVs: a 2-byte type, a 2-byte length and
 * the value. All little-endian. A login packet holds a version request, then the login.
 */
public class EyeProtocolPacker {
	public static final int TLV_T_VERSION_INFO_REQUEST = 38;
	public static final int TLV_T_LOGIN_REQUEST = 41;
	public static final int TLV_T_LOGIN_REQUEST_OLD = 43;

	// Fixed, NUL-padded text fields of the login value.
	public static final int USER_LEN = 32;
	public static final int PASS_LEN = 16;
	public static final int DEVICE_ID_LEN = 32;

	// The protocol version this client speaks, sent in the version request.
	public static final int VERSION_MAJOR = 5;
	public static final int VERSION_MINOR = 0;

	/**
	 * The new login: user, password and device id, 4 bytes of channels, then the stream type and
	 * the data type, one byte each, and 2 bytes reserved.
	 */
	public static byte[] createUserPassPacket(String deviceId, String user, String pass, byte[] channels,
			int streamType, int dataType, int seq) {
		return join(loginParts(TLV_T_LOGIN_REQUEST, newLogin(deviceId, user, pass, channels, streamType, dataType), seq));
	}

	/**
	 * The old login: user, password and device id, one channel byte and 3 bytes reserved.
	 */
	public static byte[] createUserPassPacketOld(String deviceId, String user, String pass, byte channel, int seq) {
		return join(loginParts(TLV_T_LOGIN_REQUEST_OLD, oldLogin(deviceId, user, pass, channel), seq));
	}

	/**
	 * The new login with an empty device id, in four parts: the packet header, the version
	 * request, the login TLV header and the login value.
	 */
	public static byte[][] createUserPassPacketNewSend(String user, String pass, byte[] channels, int streamType,
			int dataType, int seq) {
		return loginParts(TLV_T_LOGIN_REQUEST, newLogin("", user, pass, channels, streamType, dataType), seq);
	}

	/**
	 * The old login in the same four parts. The old login has no stream fields, so streamType and
	 * dataType are not sent.
	 */
	public static byte[][] createUserPassPacketNewSendOld(String user, String pass, byte channel, int streamType,
			int dataType, int seq) {
		return loginParts(TLV_T_LOGIN_REQUEST_OLD, oldLogin("", user, pass, channel), seq);
	}

	private static byte[][] loginParts(int loginType, byte[] login, int seq) {
		// Version TLV: type 38, length 4, then major and minor as shorts, 8 bytes in all.
		byte[] version = littleEndian(8).putShort((short) TLV_T_VERSION_INFO_REQUEST).putShort((short) 4)
				.putShort((short) VERSION_MAJOR).putShort((short) VERSION_MINOR).array();
		// The login length fits in a short: 88 bytes for the new login value and 84 for the old
		// one.
		byte[] loginHeader = littleEndian(4).putShort((short) loginType).putShort((short) login.length).array();
		// packet_length counts the sequence int and the three TLV parts but not itself: for the
		// new login 4 + 8 + 4 + 88 = 104, in a packet of 108 bytes.
		byte[] header = littleEndian(8).putInt(4 + version.length + loginHeader.length + login.length).putInt(seq)
				.array();
		return new byte[][] { header, version, loginHeader, login };
	}

	private static byte[] newLogin(String deviceId, String user, String pass, byte[] channels, int streamType,
			int dataType) {
		// Only 6 of the 8 trailing bytes are written; the 2 reserved bytes stay zero from
		// allocate.
		ByteBuffer value = account(USER_LEN + PASS_LEN + DEVICE_ID_LEN + 8, deviceId, user, pass);
		// copyOf pads channels with zeros or cuts them to exactly 4 bytes, so {1} becomes 01 00 00
		// 00; streamType and dataType keep only their low byte.
		value.put(Arrays.copyOf(channels, 4)).put((byte) streamType).put((byte) dataType);
		return value.array();
	}

	private static byte[] oldLogin(String deviceId, String user, String pass, byte channel) {
		// One channel byte follows the 80 text bytes; the last 3 bytes stay zero.
		return account(USER_LEN + PASS_LEN + DEVICE_ID_LEN + 4, deviceId, user, pass).put(channel).array();
	}

	// Text longer than its field is cut to the field's size.
	private static ByteBuffer account(int size, String deviceId, String user, String pass) {
		// getBytes uses the platform default charset, and copyOf pads with NUL to the field width,
		// so "admin" fills 5 of 32 bytes. user, pass and deviceId must be non-null.
		return littleEndian(size).put(Arrays.copyOf(user.getBytes(), USER_LEN))
				.put(Arrays.copyOf(pass.getBytes(), PASS_LEN)).put(Arrays.copyOf(deviceId.getBytes(), DEVICE_ID_LEN));
	}

	private static ByteBuffer littleEndian(int size) {
		// The buffer starts zeroed and little-endian, so every putShort and putInt writes the low
		// byte first.
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] join(byte[][] parts) {
		// Sized for exactly four parts, the number loginParts returns.
		ByteBuffer whole = ByteBuffer.allocate(parts[0].length + parts[1].length + parts[2].length + parts[3].length);
		for (byte[] part : parts)
			whole.put(part);
		return whole.array();
	}
}
