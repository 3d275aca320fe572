package com.lorsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.video.h264.GlobalUtil;

import org.junit.After;
import org.junit.Test;

import standin.DdnsStandIn;
import standin.RelayStandIn;
import syririo.device.EyeDeviceInfo;

import java.util.Collections;

/**
 * The relay and DDNS look-ups, against stand-ins on this machine. The DDNS host names resolve to
 * 127.0.0.1 (the first services) and 127.0.0.2 (the second) through src/test/resources/hosts.
 */
public class AddressLookupTest extends AppTest {

	@After
	public void switchOff() {
		GlobalUtil.ESHIJIE = false;
	}

	@Test
	public void relayGivesTheDeviceAddressThenRefusesAnUnknownUserAndTheNextRelayAnswersForARefusingOne() throws Exception {
		try (RelayStandIn relay = new RelayStandIn("127.0.0.1", 0,
				Collections.singletonMap("user7", "192.0.2.44:34567"))) {
			Settings settings = openSettings(GlobalUtil.fromLoad, null);
			// URL1 and URL3 point at an address with no relay listening, so the answer has to come
			// from URL2.
			settings.DVRSVRURL1 = "127.0.0.2";
			settings.DVRSVRURL2 = "127.0.0.1";
			settings.DVRSVRURL3 = "127.0.0.2";
			settings.DVRSVRPORT = relay.getPort();
			assertTrue(settings.autoSocket("user7"));
			assertEquals("192.0.2.44", settings.autoIp);
			assertEquals(34567, settings.getport);
			assertFalse(settings.autoSocket("stranger"));
		}
	}

	@Test
	public void ddnsNamesAreLookedUpAndOtherHostsKept() throws Exception {
		Settings settings = openSettings(GlobalUtil.fromLoad, null);
		EyeDeviceInfo camera = new EyeDeviceInfo("cam");
		// With ESHIJIE off, a DDNS-style name comes back unchanged.
		assertEquals("cam1.ddns-one.example", settings.getHost2("cam1.ddns-one.example"));
		GlobalUtil.ESHIJIE = true;
		try (DdnsStandIn first = new DdnsStandIn("127.0.0.1", 80, Collections.singletonMap("cam1", "192.0.2.11"));
				DdnsStandIn second = new DdnsStandIn("127.0.0.2", 80, Collections.singletonMap("cam2", "192.0.2.12"))) {
			assertEquals("192.0.2.11", settings.getHost2("cam1.ddns-one.example"));
			assertEquals("192.0.2.12", settings.getHost2("cam2.ddns-two.example"));
			// A bare name with no domain is still resolved, here from the second server's table.
			assertEquals("192.0.2.12", settings.getHost2("cam2"));
			// A name the server does not know, a name outside the DDNS domains and a name with a
			// space all come back as given.
			assertEquals("cam9.ddns-one.example", settings.getHost2("cam9.ddns-one.example"));
			assertEquals("cam.example.org", settings.getHost2("cam.example.org"));
			assertEquals("my cam", settings.getHost2("my cam"));
			camera.setHost("cam1.camdns-one.example");
			// EyeDeviceInfo.getHost2 accepts the camdns name too and gets the same answer as the
			// first server's ddns name.
			assertEquals("192.0.2.11", camera.getHost2());
			camera.setHost("cam2");
			assertEquals("192.0.2.12", camera.getHost2());
			camera.setHost("cam.example.org");
			assertEquals("cam.example.org", camera.getHost2());
			camera.setHost("my cam");
			assertEquals("my cam", camera.getHost2());
		}
		// ESHIJIE is still on, but with the servers closed the lookups fall back to the name, so
		// no earlier answer is kept between calls.
		assertEquals("cam1.ddns-one.example", settings.getHost2("cam1.ddns-one.example"));
		camera.setHost("cam1.camdns-one.example");
		assertEquals("cam1.camdns-one.example", camera.getHost2());
	}
}
