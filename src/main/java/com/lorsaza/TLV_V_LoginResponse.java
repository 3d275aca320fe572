/*
 * Reads the login result, a 4-byte little-endian int at the offset, so bytes 01 00 00 00 give
 * result 1; fewer than 4 bytes throw EOFException.
 */
package com.lorsaza;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The value of a login reply (type 42): result, a little-endian int, 1 when the login succeeded.
 */
public class TLV_V_LoginResponse {
	public int result;

	public static TLV_V_LoginResponse deserialize(byte[] buf, int offset) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, offset, buf.length - offset));
		TLV_V_LoginResponse response = new TLV_V_LoginResponse();
		response.result = Integer.reverseBytes(in.readInt());
		return response;
	}
}
