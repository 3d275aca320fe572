/*
 * Base class for the Robolectric tests. Before each test it deletes the device database files and
 * clears the EyeDeviceManager singleton by reflection, so no store or manager carries over between
 * tests. Helpers open Settings with a caller code, fill and save its form, write devices straight
 * to the store, and read the store back as a fresh start would. waitFor drives the main looper
 * while other threads run, for results that arrive from network threads.
 */
package com.lorsaza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Each test starts from an empty device store. The folder of the database stands in for the
 * device's data folder.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	/**
	 * Absolute path under which the test database files are written.
	 */
	static final File DATA = new File("/data/data/com.lorsaza");

	@Before
	public void emptyStore() throws Exception {
		// mkdirs first, so listFiles returns an array and not null on the first run.
		DATA.mkdirs();
		// startsWith also removes files whose names extend the database name, such as its journal.
		for (File file : DATA.listFiles())
			if (file.getName().startsWith("tsee5_4.db"))
				file.delete();
		emptyInstance();
	}

	/** The store as the next start of the app reads it from the database. */
	static EyeDeviceInfo stored(String name) throws Exception {
		// Clearing the instance first means the manager below is newly made and holds only what
		// loadStoreAll reads.
		emptyInstance();
		EyeDeviceManager manager = EyeDeviceManager.getInstance();
		manager.loadStoreAll();
		return manager.getDeviceInfo(name);
	}

	private static void emptyInstance() throws Exception {
		// Sets the private static mInstance to null by reflection; the field name must match the
		// one in EyeDeviceManager.
		Field instance = EyeDeviceManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static void addStored(String name, String host, int port, int channels) {
		EyeDeviceManager manager = EyeDeviceManager.getInstance();
		manager.loadStoreAll();
		EyeDeviceInfo info = manager.createDeviceInfo(name);
		info.setHost(host);
		info.setPort(port);
		info.setUser("admin");
		info.setPassword("1234");
		// The count is cast to byte, so a value above 127 wraps.
		info.setChanTotal((byte) channels);
		manager.saveStore(name);
	}

	/** Opens the form as ListActivity does, after the store was loaded. */
	static Settings openSettings(int comefrom, String current) {
		EyeDeviceManager.getInstance().loadStoreAll();
		// Puts the same extras that ListActivity.openSettings puts.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("comefrom", comefrom).putExtra("current", current);
		intent.setClassName("com.lorsaza", Settings.class.getName());
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views exist for the helpers.
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	static void type(Settings form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	static void fill(Settings form, String name, String server, String port, String user, String pass) {
		type(form, R.id.record_name, name);
		type(form, R.id.set_server, server);
		type(form, R.id.set_port, port);
		type(form, R.id.set_username, user);
		type(form, R.id.set_passworld, pass);
	}

	static void save(Settings form) {
		form.findViewById(R.id.save_dele).performClick();
		// Runs whatever the click posted to the main looper before the test checks the results.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Matches the whole toast text, so a toast with more text, such as the count after a success,
	 * is not found here.
	 */
	static boolean showed(int id) {
		return ShadowToast.showedToast(text(id));
	}

	/**
	 * Drives the main looper until done holds, for at most 20 seconds. It takes one message at a
	 * time, so other threads go on between two messages posted together.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// A done that turns true after 3 seconds returns after about 300 rounds of 10 ms.
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			// An idle looper is skipped, and the sleep gives worker threads time to progress.
			if (!shadowOf(Looper.getMainLooper()).isIdle())
				shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(10);
		}
		// Once done holds or the deadline passes, the posted messages left over also run; the
		// final check fails the test if the deadline came first.
		idle();
		assertTrue("timed out", done.getAsBoolean());
	}
}
