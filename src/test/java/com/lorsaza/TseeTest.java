package com.lorsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.video.h264.GlobalUtil;

import lib.FunclibAgent;
import lib.TseeMgr;
import lib.TseeSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import syririo.device.EyeDeviceInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A player watching cloud devices through TseeMgr, over the TSEE SDK stand-in. */
public class TseeTest extends AppTest {

	/** Records what a player is told. */
	static class Player implements TseeSocket.TseeSocketCallBack {
		final List<String> frames = new CopyOnWriteArrayList<String>();
		volatile boolean watching;

		public void TseeLoginSucc(byte[] loginSuccData) {
		}

		public void TseeWatchSucc(FunclibAgent.TPS_AddWachRsp addWatchRsp) {
			watching = true;
		}

		public void TseeWatchFail() {
		}

		public void TseeStartTalk(FunclibAgent.TPS_TALKRsp messageData) {
		}

		public void TseeStopTalk() {
		}

		public void TseeLoginFail() {
		}

		public int mediaRecvCallBack(String szDevId, int nMediaType, byte[] pFrameData, int nDataLen) {
			frames.add(szDevId);
			return 0;
		}
	}

	@Test
	public void playerWatchesTalksAndMovesCloudDevices() throws Exception {
		GlobalUtil.userNameString = "viewer";
		GlobalUtil.passWordString = "secret";
		GlobalUtil.ServerString = "127.0.0.1";
		GlobalUtil.portString = "6000";
		TseeMgr tsee = TseeMgr.getInstance();
		SourceIdent door = new SourceIdent("TS0001", 0);
		SourceIdent yard = new SourceIdent("TS0002", 0);
		Player doorPlayer = new Player();
		Player yardPlayer = new Player();

		assertTrue(tsee.startVideo(door, doorPlayer));
		waitFor(() -> doorPlayer.watching && doorPlayer.frames.size() >= 2);
		assertTrue(tsee.startVideo(yard, yardPlayer));
		waitFor(() -> yardPlayer.frames.size() >= 2);
		assertTrue(doorPlayer.frames.stream().allMatch("TS0001"::equals));
		assertTrue(yardPlayer.frames.stream().allMatch("TS0002"::equals));

		// A command still waiting for the library absorbs the next one, so each is awaited.
		tsee.sendPTZ(door, EyeRemoteCommand.DirectUp);
		waitFor(() -> ShadowLog.getLogsForTag("FunclibAgent").size() == 1);
		tsee.sendPTZ(door, EyeRemoteCommand.ZoomIn);
		waitFor(() -> ShadowLog.getLogsForTag("FunclibAgent").size() == 2);
		assertEquals("ptz TS0001: up 5 5", ShadowLog.getLogsForTag("FunclibAgent").get(0).msg);
		assertEquals("ptz TS0001: zoomtele", ShadowLog.getLogsForTag("FunclibAgent").get(1).msg);

		assertTrue(tsee.setAudio(door, true));
		assertTrue(tsee.getAudio(door));
		assertFalse(tsee.getAudio(yard));
		tsee.setTalk(door, true);
		waitFor(() -> tsee.getTalk(door));
		tsee.setTalk(door, false);
		assertFalse(tsee.getTalk(door));

		tsee.stopVideo(door, doorPlayer);
		int yardSeen = yardPlayer.frames.size();
		waitFor(() -> yardPlayer.frames.size() >= yardSeen + 3);
		int seen = doorPlayer.frames.size();
		waitFor(() -> yardPlayer.frames.size() >= yardSeen + 6);
		assertEquals(seen, doorPlayer.frames.size());
		assertFalse(tsee.setAudio(door, true));
		tsee.stopVideo(yard, yardPlayer);
	}

	@Test
	public void cloudRecordsAreFoundInTheDirectory() {
		GlobalUtil.TSEE = true;
		try {
			EyeDeviceInfo info = new EyeDeviceInfo("Door");
			info.setHost("TS0002");
			assertEquals("127.0.0.1", info.getHost2());
			assertEquals(34568, info.getPort2());
			info.setHost("TS0404");
			assertEquals("", info.getHost2());
			assertEquals(0, info.getPort2());
		} finally {
			GlobalUtil.TSEE = false;
		}
	}
}
