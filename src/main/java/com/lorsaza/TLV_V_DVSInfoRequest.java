/*
 * Parses a device-information value at an offset, reading 68 bytes in order: 16, 16 and 32 bytes
 * into the three arrays, then 4 for the channel count. The text fields stay raw bytes with their
 * NUL padding, so callers must cut and decode them.
 */
package com.lorsaza;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The value of a device-information TLV (types 70 and 71): company and device identity (16
 * bytes each) and the device's name (32 bytes), each padded with NUL, then the channel count as a
 * little-endian int.
 */
public class TLV_V_DVSInfoRequest {
	public static final int IDENTITY_LEN = 16;
	public static final int NAME_LEN = 32;

	public byte[] companyIdentity = new byte[IDENTITY_LEN];
	public byte[] equipmentIdentity = new byte[IDENTITY_LEN];
	public byte[] equipmentName = new byte[NAME_LEN];
	public int channleNumber;

	public static TLV_V_DVSInfoRequest deserialize(byte[] buf, int offset) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, offset, buf.length - offset));
		TLV_V_DVSInfoRequest info = new TLV_V_DVSInfoRequest();
		// readFully fills each array to its full length or throws EOFException, so a value shorter
		// than 68 bytes fails and never leaves an array part-filled.
		in.readFully(info.companyIdentity);
		in.readFully(info.equipmentIdentity);
		in.readFully(info.equipmentName);
		// Little-endian: bytes 08 00 00 00 give 8 channels.
		info.channleNumber = Integer.reverseBytes(in.readInt());
		return info;
	}
}
