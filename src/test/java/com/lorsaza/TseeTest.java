/*
 * Drives TseeMgr against the FunclibAgent stub, whose single library thread answers logins,
 * watches and talk requests, and sends a frame every 40 ms to each watched device. Two Player
 * callbacks record the device id of every frame and whether a watch was confirmed, and the tests
 * poll those records with waitFor. The static GlobalUtil account fields are set before each test;
 * the stub accepts any non-empty user and password. hold() blocks TseeStream's handler so that
 * requests queue and are then handled together. Each test stops the videos it starts.
 */
package com.lorsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.video.h264.GlobalUtil;

import lib.FunclibAgent;
import lib.TseeMgr;
import lib.TseeSocket;
import lib.TseeStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import syririo.device.EyeDeviceInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

/** A player watching cloud devices through TseeMgr, over the TSEE SDK stand-in. */
public class TseeTest extends AppTest {

	/** Records what a player is told. */
	static class Player implements TseeSocket.TseeSocketCallBack {
		/**
		 * Both fields are written from callback threads while the test thread reads them, hence
		 * the copy-on-write list and volatile flag.
		 */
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

		/**
		 * Only the device id is kept, so a test can tell which watch each frame came from.
		 */
		public int mediaRecvCallBack(String szDevId, int nMediaType, byte[] pFrameData, int nDataLen) {
			frames.add(szDevId);
			return 0;
		}
	}

	private final TseeMgr tsee = TseeMgr.getInstance();
	private final SourceIdent door = new SourceIdent("TS0001", 0);
	private final SourceIdent yard = new SourceIdent("TS0002", 0);
	private final Player doorPlayer = new Player();
	private final Player yardPlayer = new Player();

	@Before
	public void signIn() {
		GlobalUtil.userNameString = "viewer";
		GlobalUtil.passWordString = "secret";
		GlobalUtil.ServerString = "127.0.0.1";
		GlobalUtil.portString = "6000";
	}

	@Test
	public void playerWatchesTalksAndMovesCloudDevices() throws Exception {
		assertTrue(tsee.startVideo(door, doorPlayer));
		// Two frames show that the stub's 40 ms schedule has started for this watch.
		waitFor(() -> doorPlayer.watching && doorPlayer.frames.size() >= 2);
		assertTrue(tsee.startVideo(yard, yardPlayer));
		waitFor(() -> yardPlayer.frames.size() >= 2);
		// Each player saw only its own device's frames, so the two watches do not cross.
		assertTrue(doorPlayer.frames.stream().allMatch("TS0001"::equals));
		assertTrue(yardPlayer.frames.stream().allMatch("TS0002"::equals));

		// A command still waiting for the library absorbs the next one, so each is awaited.
		tsee.sendPTZ(door, EyeRemoteCommand.DirectUp);
		// The stub logs each PTZ command under the FunclibAgent tag; waiting for the log count to
		// grow shows that the command reached it.
		waitFor(() -> ShadowLog.getLogsForTag("FunclibAgent").size() == 1);
		tsee.sendPTZ(door, EyeRemoteCommand.ZoomIn);
		waitFor(() -> ShadowLog.getLogsForTag("FunclibAgent").size() == 2);
		// "up 5 5" has the shape of PTZ1.ptzString, with an action and two speeds; "zoomtele" has
		// the shape of PTZ2's, with the action only.
		assertEquals("ptz TS0001: up 5 5", ShadowLog.getLogsForTag("FunclibAgent").get(0).msg);
		assertEquals("ptz TS0001: zoomtele", ShadowLog.getLogsForTag("FunclibAgent").get(1).msg);
		// A stop is never absorbed.
		CountDownLatch held = hold();
		// Left waits behind the hold and Stop follows it, yet four entries are expected, with stop
		// the fourth: up, zoomtele, the left one and stop.
		tsee.sendPTZ(door, EyeRemoteCommand.DirectLeft);
		tsee.sendPTZ(door, EyeRemoteCommand.Stop);
		held.countDown();
		waitFor(() -> ShadowLog.getLogsForTag("FunclibAgent").size() == 4);
		assertEquals("ptz TS0001: stop", ShadowLog.getLogsForTag("FunclibAgent").get(3).msg);

		// Audio is kept per device, so turning it on for the door leaves the yard off.
		assertTrue(tsee.setAudio(door, true));
		assertTrue(tsee.getAudio(door));
		assertFalse(tsee.getAudio(yard));
		tsee.setTalk(door, true);
		// Talk turns on only after the stub's start-talk answer arrives on its thread, hence the
		// wait; turning it off is seen at once.
		waitFor(() -> tsee.getTalk(door));
		tsee.setTalk(door, false);
		assertFalse(tsee.getTalk(door));

		// Answers for a device that no socket watches reach no socket.
		doorPlayer.watching = yardPlayer.watching = false;
		// The id TS0009 is zero-padded to the DeviceRsp size, so the trailing result reads as 0,
		// success. The watching flags were cleared first, so any delivery would show.
		byte[] stranger = Arrays.copyOf("TS0009".getBytes(), FunclibAgent.DeviceRsp.GetStructSize());
		TseeStream.TseeWatchSucc(stranger);
		TseeStream.TseeStartTalk(stranger);
		assertFalse(doorPlayer.watching || yardPlayer.watching);
		assertFalse(tsee.getTalk(door) || tsee.getTalk(yard));

		tsee.stopVideo(door, doorPlayer);
		int yardSeen = yardPlayer.frames.size();
		// The door's count is taken only after three more yard frames, so a frame already under
		// way when stop was called is allowed. It must then stay fixed over three further yard
		// frames.
		waitFor(() -> yardPlayer.frames.size() >= yardSeen + 3);
		int seen = doorPlayer.frames.size();
		waitFor(() -> yardPlayer.frames.size() >= yardSeen + 6);
		assertEquals(seen, doorPlayer.frames.size());
		// Audio can't be turned on for a source that is no longer watched.
		assertFalse(tsee.setAudio(door, true));
		tsee.stopVideo(yard, yardPlayer);
	}

	/** Holds the TSEE thread until the latch opens, so the requests made meanwhile queue up. */
	private static CountDownLatch hold() {
		CountDownLatch latch = new CountDownLatch(1);
		TseeStream.getInstance().handler().post(() -> {
			try {
				// await blocks the handler's thread until countDown; an interrupt just ends the
				// hold early.
				latch.await();
			} catch (InterruptedException e) {
			}
		});
		return latch;
	}

	@Test
	public void sourcesOpenedOrClosedTogetherAreAllServed() throws Exception {
		CountDownLatch held = hold();
		// Both starts queue behind the hold and are handled together once it opens; both players
		// must still get frames.
		tsee.startVideo(door, doorPlayer);
		tsee.startVideo(yard, yardPlayer);
		held.countDown();
		waitFor(() -> doorPlayer.frames.size() >= 2 && yardPlayer.frames.size() >= 2);

		held = hold();
		// Both stops queue together. Yard is then started again with a fresh player, which must
		// get a confirmed watch and frames.
		tsee.stopVideo(door, doorPlayer);
		tsee.stopVideo(yard, yardPlayer);
		held.countDown();
		Player again = new Player();
		tsee.startVideo(yard, again);
		waitFor(() -> again.watching && again.frames.size() >= 2);
		tsee.stopVideo(yard, again);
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
