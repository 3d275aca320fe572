/*
 * Holds the code that EyeProtocolPacker writes as the single stream-type byte of the new login.
 */
package com.lorsaza;

/**
 * The stream a login asks for.
 */
public class OWSP_StreamType {
	public static final int OWSP_STREAM_MAIN = 0;
}
