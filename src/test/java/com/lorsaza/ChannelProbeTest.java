/*
 * Tests that Settings, with the channel count left at automatic, logs in to the device to read the
 * count and stores it. Each test starts a local DVR server with a user, a password, 8 or 16
 * channels and a version, then saves the form and waits for the activity to finish or for the
 * failure toast, since the probe runs off the main thread. The last test checks EyeProtocolPacker
 * directly: the four-part login writes the same bytes as the single packet.
 */
package com.lorsaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import com.video.h264.EyeProtocolPacker;
import com.video.h264.GlobalUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.DvrStandIn;
import syririo.device.EyeDeviceInfo;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;

/** Settings with the channel count left at automatic reads it from the device. */
public class ChannelProbeTest extends AppTest {
	/**
	 * Closed after each test so that its port and thread do not outlive the test.
	 */
	private DvrStandIn dvr;

	@After
	public void stopDvr() throws Exception {
		if (dvr != null)
			dvr.close();
	}

	private Settings addAutomatic(String version, String password) throws Exception {
		dvr = new DvrStandIn("127.0.0.1", 0, "admin", "1234", 8, version, "Acme", "DVR-0001", "Yard");
		Settings form = openSettings(GlobalUtil.fromLoad, null);
		// The count spinner is left as the form opened it, unlike in the edit test, which selects
		// entry 0 for automatic.
		fill(form, "Gate", "127.0.0.1", "" + dvr.getPort(), "admin", password);
		save(form);
		return form;
	}

	private static boolean failed() {
		return showed(R.string.zidongshibai);
	}

	@Test
	public void automaticCountIsReadFromANewDevice() throws Exception {
		Settings form = addAutomatic("5.1", "1234");
		waitFor(form::isFinishing);
		// The success toast adds ":" and the count to the string, so 8 channels show ":8".
		assertTrue(ShadowToast.showedToast(text(R.string.zidongchenggong) + ":8"));
		EyeDeviceInfo info = stored("Gate");
		assertEquals(8, info.getChanTotal());
		// The stored device info joins the three identity fields with '|'.
		assertEquals("Acme|DVR-0001|Yard", info.getDeviceInfo());
		// A device that reports version 5.1 is stored as version 1.
		assertEquals(1, info.getVersion());
		// The probe's thread then ends on the closed socket, which is no failure.
		Thread.sleep(300);
		idle();
		// Checked after the pause, so a failure toast from the ending thread would already have
		// been posted and run.
		assertFalse(failed());
	}

	@Test
	public void anOldDeviceIsAskedAgainWithTheOldLogin() throws Exception {
		Settings form = addAutomatic("4.2", "1234");
		waitFor(form::isFinishing);
		EyeDeviceInfo info = stored("Gate");
		assertEquals(8, info.getChanTotal());
		// A 4.2 device, asked again with the old login, is stored as version 2.
		assertEquals(2, info.getVersion());
	}

	@Test
	public void aWrongPasswordOrAClosedPortFails() throws Exception {
		Settings form = addAutomatic("5.1", "wrong");
		waitFor(ChannelProbeTest::failed);
		// On failure the form stays open and nothing is saved.
		assertFalse(form.isFinishing());
		assertNull(stored("Gate"));

		// Reset so that the second wait needs a new failure toast and does not see the first one.
		ShadowToast.reset();
		int closed;
		// Binding port 0 and closing the socket gives a port with nothing listening, for the
		// refused-connection case.
		try (ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		type(form, R.id.set_port, "" + closed);
		type(form, R.id.set_passworld, "1234");
		save(form);
		waitFor(ChannelProbeTest::failed);
		assertNull(stored("Gate"));
	}

	@Test
	public void editingWithAutomaticCountProbesAndUpdates() throws Exception {
		dvr = new DvrStandIn("127.0.0.1", 0, "admin", "1234", 16, "5.0", "Acme", "DVR-0002", "Hall");
		// The stored count of 4 differs from the device's 16, so an update is visible.
		addStored("Hall", "127.0.0.1", dvr.getPort(), 4);
		Settings form = openSettings(GlobalUtil.fromInfo, "Hall");
		((Spinner) form.findViewById(R.id.set_chanCount)).setSelection(0);
		// Runs the selection callback before the save.
		idle();
		save(form);
		waitFor(form::isFinishing);
		// The result sends the edited record's name back under "current".
		assertEquals("Hall", shadowOf(form).getResultIntent().getStringExtra("current"));
		assertEquals(16, stored("Hall").getChanTotal());
		assertEquals("Acme|DVR-0002|Hall", stored("Hall").getDeviceInfo());
	}

	@Test
	public void theFourPartLoginIsTheSingleLoginSplit() throws Exception {
		// Empty device id, one channel {1}, main stream, video data, sequence 1.
		byte[] whole = EyeProtocolPacker.createUserPassPacket("", "admin", "1234", new byte[] { 1 },
				OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_VIDEO_DATA, 1);
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		for (byte[] part : EyeProtocolPacker.createUserPassPacketNewSend("admin", "1234", new byte[] { 1 },
				OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_VIDEO_DATA, 1))
			parts.write(part);
		assertArrayEquals(whole, parts.toByteArray());
		// packet_length leaves out its own 4 bytes: a 108-byte packet gives 104.
		assertEquals(whole.length - 4, OwspPacketHeader.deserialize(whole, 0).packet_length);
		TLV_HEADER version = TLV_HEADER.deserialize(whole, 8);
		assertEquals(EyeProtocolPacker.TLV_T_VERSION_INFO_REQUEST, version.tlv_type);
		// The login TLV header follows the 8-byte packet header, the 4-byte version header and the
		// version value, so it starts at 12 plus the version length, 16 here.
		TLV_HEADER login = TLV_HEADER.deserialize(whole, 12 + version.tlv_len);
		assertEquals(EyeProtocolPacker.TLV_T_LOGIN_REQUEST, login.tlv_type);
		// What is left after both TLV headers and the version value is the login value: 108 - 16 -
		// 4 = 88.
		assertEquals(whole.length - 16 - version.tlv_len, login.tlv_len);

		ByteArrayOutputStream old = new ByteArrayOutputStream();
		// The old packet has no stream fields, so matching bytes show that the 0 and 1 passed here
		// are not sent.
		for (byte[] part : EyeProtocolPacker.createUserPassPacketNewSendOld("admin", "1234", (byte) 0, 0, 1, 1))
			old.write(part);
		assertArrayEquals(EyeProtocolPacker.createUserPassPacketOld("", "admin", "1234", (byte) 0, 1), old.toByteArray());
	}
}
