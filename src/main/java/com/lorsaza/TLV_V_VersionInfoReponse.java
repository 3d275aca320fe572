/*
 * Reads the device's version as two 2-byte little-endian fields at the offset: bytes 05 00 01 00
 * give major 5 and minor 1, and the 0xffff mask keeps each value in 0 to 65535.
 */
package com.lorsaza;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The value of a version reply (types 39 and 40): the device's major and minor version, each an
 * unsigned little-endian short.
 */
public class TLV_V_VersionInfoReponse {
	public int versionMajor;
	public int versionMinor;

	public static TLV_V_VersionInfoReponse deserialize(byte[] buf, int offset) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, offset, buf.length - offset));
		TLV_V_VersionInfoReponse response = new TLV_V_VersionInfoReponse();
		response.versionMajor = Short.reverseBytes(in.readShort()) & 0xffff;
		response.versionMinor = Short.reverseBytes(in.readShort()) & 0xffff;
		return response;
	}
}
