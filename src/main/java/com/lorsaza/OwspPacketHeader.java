/*
 * Parses the packet header at an offset in a byte array; DataInputStream reads big-endian, so
 * Integer.reverseBytes turns each int into the little-endian value.
 */
package com.lorsaza;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The 8 bytes before every packet, little-endian: packet_length, which counts the sequence number
 * and the body, then the sequence number.
 */
public class OwspPacketHeader {
	public int packet_length;
	public int packet_seq;

	public static OwspPacketHeader deserialize(byte[] buf, int offset) throws IOException {
		// readInt throws EOFException when fewer than 8 bytes remain after offset.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, offset, buf.length - offset));
		OwspPacketHeader header = new OwspPacketHeader();
		header.packet_length = Integer.reverseBytes(in.readInt());
		header.packet_seq = Integer.reverseBytes(in.readInt());
		return header;
	}
}
