/*
 * Static values that screens read and write: the caller codes Settings takes from its "comefrom"
 * extra, switches that tests also change while running, the PTZ step, one shared FunclibAgent and
 * the TSEE credentials. Every field is a plain static with no synchronization.
 */
package com.video.h264;

import lib.FunclibAgent;

/**
 * Values shared by the screens: the callers' codes for Settings' "comefrom" extra, the build
 * switches, and the TSEE account.
 */
public class GlobalUtil {
	// Settings treats 4 as editing an existing record and 3 as another list caller.
	public static final int fromLoad = 1;
	public static final int frompad = 2;
	public static final int fromInfo = 4;

	// The record last saved from the edit form.
	public static String infoRecode;

	// Build switches.
	public static boolean OLDVERSION = false;
	public static boolean TSEE = false;
	public static boolean OVSIAlarmConfig = false;
	public static boolean ESHIJIE = false;

	// Pan and tilt speed sent with each PTZ move.
	public static int PTZstep = 5;

	/**
	 * Created once when the class loads, so every caller shares one agent.
	 */
	public static FunclibAgent TSeeAgent = new FunclibAgent();

	// The TSEE account, set by whoever logs in.
	public static String userNameString;
	public static String passWordString;
	public static String ServerString;
	public static String portString;
}
