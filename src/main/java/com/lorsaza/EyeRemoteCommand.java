/*
 * Lists the camera control commands, each move or lens step next to its opposite, and Stop.
 */
package com.lorsaza;

/**
 * The pan, tilt, zoom, focus and iris commands a player sends to a camera.
 */
public enum EyeRemoteCommand {
	DirectUp, DirectDown, DirectLeft, DirectRight, ZoomIn, ZoomOut, FocusInc, FocusDec, ApertureInc, ApertureDec, Stop
}
