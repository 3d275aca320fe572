/*
 * Holds the code that EyeProtocolPacker writes as the single data-type byte of the new login.
 */
package com.lorsaza;

/**
 * The kind of data a login asks for.
 */
public class OWSP_StreamDataType {
	public static final int OWSP_VIDEO_DATA = 1;
}
