/*
 * Parses a TLV header at an offset. The 0xffff mask keeps a value above 32767 positive: bytes 00
 * 80 read as 32768, not -32768.
 */
package com.lorsaza;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The 4 bytes before every value in a packet's body: its type and its length, each an unsigned
 * little-endian short.
 */
public class TLV_HEADER {
	public int tlv_type;
	public int tlv_len;

	public static TLV_HEADER deserialize(byte[] buf, int offset) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, offset, buf.length - offset));
		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = Short.reverseBytes(in.readShort()) & 0xffff;
		header.tlv_len = Short.reverseBytes(in.readShort()) & 0xffff;
		return header;
	}
}
