/*
 * An immutable pair of device id and channel. isSameIdent compares both and is false for a null
 * other; it needs a non-null device id on this side.
 */
package com.lorsaza;

/**
 * One video source: a device id (for a ZPT record, its host field) and a channel.
 */
public class SourceIdent {
	private final String mDeviceId;
	private final int mChannel;

	public SourceIdent(String deviceId, int channel) {
		mDeviceId = deviceId;
		mChannel = channel;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public boolean isSameIdent(SourceIdent other) {
		return other != null && mDeviceId.equals(other.mDeviceId) && mChannel == other.mChannel;
	}
}
