/*
 * Drives the Settings activity under Robolectric through the helpers of AppTest. Each test opens
 * the form with a caller code and, when editing, a record name. It then fills or types into the
 * fields and saves, or presses back, or picks a menu item. Finally it checks the latest toast, the
 * activity's result code and "current" extra, and the record read back from the store. Records
 * added early in a test are what later steps collide with or edit, so the steps within a test must
 * keep their order.
 */
package com.lorsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.video.h264.GlobalUtil;
import com.video.h264.SqlHelper;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import syririo.device.EyeDeviceInfo;

import java.io.File;

public class SettingsTest extends AppTest {

	/**
	 * Only the most recent toast's text is returned, so each check must come right after the
	 * action whose toast it expects, before another toast replaces it.
	 */
	private static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void zptRecordHidesPortAndChannelAndIsOnePerServer() throws Exception {
		Settings form = openSettings(GlobalUtil.fromLoad, null);
		form.findViewById(R.id.ztp_radioButton).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.port_layout).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.channel_layout).getVisibility());
		// The port is left empty because its row is hidden in ZPT mode; the saved record still
		// gets port 0 and one channel, as checked below.
		fill(form, "Cloud", "TS0001", "", "admin", "1234");
		save(form);
		// A save through save() here ends with result code 1, while the OK item of the options
		// menu ends with 2 (see optionsMenuSavesOrGoesBack).
		assertEquals(1, shadowOf(form).getResultCode());
		EyeDeviceInfo info = stored("Cloud");
		assertEquals(0, info.getPort());
		assertEquals(1, info.getChanTotal());

		// A second ZPT record with the same server TS0001 under another name is refused with the
		// dmfu toast: the form stays open and Cloud2 is never stored.
		Settings second = openSettings(GlobalUtil.fromLoad, null);
		second.findViewById(R.id.ztp_radioButton).performClick();
		fill(second, "Cloud2", "TS0001", "", "admin", "1234");
		save(second);
		assertEquals(text(R.string.dmfu), latestToast());
		assertFalse(second.isFinishing());
		assertNull(stored("Cloud2"));
	}

	@Test
	public void editUpdatesRenamesAndMovesTheRecordsFolders() throws Exception {
		addStored("Gate", "127.0.0.1", 34567, 4);
		addStored("Yard", "127.0.0.1", 34568, 1);
		Settings form = openSettings(GlobalUtil.fromInfo, "Gate");
		// When a record is edited (fromInfo), the ZPT choice is hidden and the fields are filled
		// from the stored record.
		assertEquals(View.GONE, form.findViewById(R.id.mode_userZPTserver).getVisibility());
		assertEquals("127.0.0.1", ((EditText) form.findViewById(R.id.set_server)).getText().toString());
		assertEquals("34567", ((EditText) form.findViewById(R.id.set_port)).getText().toString());
		// In these tests spinner position 2 goes with 4 channels, and position 1 with 1 channel
		// (the back test stores 1 after selecting position 1).
		assertEquals(2, ((Spinner) form.findViewById(R.id.set_chanCount)).getSelectedItemPosition());
		type(form, R.id.set_username, "operator");
		save(form);
		assertEquals(1, shadowOf(form).getResultCode());
		// The "current" extra carries the saved record's name back to the caller.
		assertEquals("Gate", shadowOf(form).getResultIntent().getStringExtra("current"));
		assertEquals("operator", stored("Gate").getUser());

		// A folder named after the record is made so the rename can be seen moving it; the finally
		// block deletes both folders, which works only while they are empty, so no folder is left
		// for later tests.
		File images = new File("/sdcard/ImageSave/Gate");
		File moved = new File("/sdcard/ImageSave/Front");
		images.mkdirs();
		try {
			form = openSettings(GlobalUtil.fromInfo, "Gate");
			type(form, R.id.record_name, "Yard");
			save(form);
			// Renaming to Yard, a name already stored, is refused with the jilucfu toast, and the
			// same form is then reused with a free name.
			assertEquals(text(R.string.jilucfu), latestToast());
			type(form, R.id.record_name, "Front");
			save(form);
			assertEquals("Front", shadowOf(form).getResultIntent().getStringExtra("current"));
			// The rename drops the old row, keeps its port 34567 under the new name, and moves the
			// image folder from Gate to Front.
			assertNull(stored("Gate"));
			assertEquals(34567, stored("Front").getPort());
			assertTrue(moved.isDirectory());
			assertFalse(images.exists());
		} finally {
			images.delete();
			moved.delete();
		}
	}

	@Test
	public void theStoreWritesOnlyTheNamedRecord() throws Exception {
		// "Port" is also a column's name, so it must reach the database as a value.
		addStored("Port", "127.0.0.1", 34567, 4);
		// Yard is the control row: after Port is updated and renamed, Yard's user must still be
		// admin, so only the named row was written.
		addStored("Yard", "127.0.0.1", 34568, 1);
		Settings form = openSettings(GlobalUtil.fromInfo, "Port");
		type(form, R.id.set_username, "operator");
		save(form);
		assertEquals("operator", stored("Port").getUser());
		form = openSettings(GlobalUtil.fromInfo, "Port");
		type(form, R.id.record_name, "Dock");
		save(form);
		assertNull(stored("Port"));
		assertEquals("operator", stored("Dock").getUser());
		assertEquals("admin", stored("Yard").getUser());

		// SqlHelper.insert2 is checked on its own: a row written directly and closed must read
		// back with the given port.
		SqlHelper helper = new SqlHelper();
		helper.insert2("Hall", "admin", "1234", "127.0.0.1", 34569, 0, 4);
		helper.close();
		assertEquals(34569, stored("Hall").getPort());
	}

	@Test
	public void checksRunInOrderWithTheirToasts() throws Exception {
		addStored("Gate", "127.0.0.1", 34567, 4);
		Settings form = openSettings(GlobalUtil.fromLoad, null);
		Spinner channels = (Spinner) form.findViewById(R.id.set_chanCount);
		channels.setSelection(2);
		idle();
		// Each row is name, server, port, user, password, matched by index with toasts. The name
		// "a/b" fails before the empty fields do, which shows the name is checked first. Then come
		// the empty name, the leading dot in ".cam", the empty server, the empty port, and the
		// empty user with a password. The last row is complete and equals Gate, so it gets
		// device_same.
		String[][] steps = {
				{ "a/b", "", "", "", "" }, { "", "", "", "", "" }, { ".cam", "", "", "", "" },
				{ "cam", "", "", "", "" }, { "cam", "127.0.0.1", "", "", "" }, { "cam", "127.0.0.1", "34567", "", "1" },
				{ "cam", "127.0.0.1", "34567", "u", "p" } };
		int[] toasts = { R.string.jiluerror, R.string.IDS_Error_RecordNameNull, R.string.jiluerror,
				R.string.servernull, R.string.portnull, R.string.user_null, R.string.device_same };
		for (int i = 0; i < steps.length; i++) {
			fill(form, steps[i][0], steps[i][1], steps[i][2], steps[i][3], steps[i][4]);
			save(form);
			assertEquals("step " + i, text(toasts[i]), latestToast());
		}
		// In ZPT mode the empty server gets the zptnull toast instead of servernull, and the form
		// stays open. The empty port is not reported because its row is hidden.
		form.findViewById(R.id.ztp_radioButton).performClick();
		fill(form, "cam", "", "", "u", "p");
		save(form);
		assertEquals(text(R.string.zptnull), latestToast());
		assertFalse(form.isFinishing());

		// Typing 65536 into the port field leaves 6553: the last digit is not taken.
		type(form, R.id.set_port, "65536");
		assertEquals("6553", ((EditText) form.findViewById(R.id.set_port)).getText().toString());
	}

	/**
	 * Only the key-down of BACK is sent, straight to onKeyDown, with no key-up; the tests ignore
	 * the returned flag.
	 */
	private static boolean back(Settings form) {
		return form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backAsksToSaveChangesAndReturnsToTheCaller() throws Exception {
		Settings form = openSettings(GlobalUtil.fromLoad, null);
		// An untouched new form finishes at once with result 1, with no save prompt.
		back(form);
		assertTrue(form.isFinishing());
		assertEquals(1, shadowOf(form).getResultCode());
		// With caller code 7, back starts padUiActivity rather than only finishing.
		form = openSettings(7, null);
		back(form);
		assertEquals(padUiActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		form = openSettings(GlobalUtil.frompad, null);
		fill(form, "Gate", "127.0.0.1", "34567", "admin", "1234");
		((Spinner) form.findViewById(R.id.set_chanCount)).setSelection(1);
		idle();
		back(form);
		// Changed fields make back ask with the save_info_tips dialog; its negative button
		// finishes without storing Gate.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(text(R.string.save_info_tips), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(form.isFinishing());
		assertNull(stored("Gate"));

		form = openSettings(GlobalUtil.fromLoad, null);
		fill(form, "Gate", "127.0.0.1", "34567", "admin", "1234");
		((Spinner) form.findViewById(R.id.set_chanCount)).setSelection(1);
		idle();
		back(form);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, stored("Gate").getChanTotal());

		form = openSettings(GlobalUtil.fromInfo, "Gate");
		// Back from an edited record returns its name in "current" even when nothing changed.
		back(form);
		assertEquals("Gate", shadowOf(form).getResultIntent().getStringExtra("current"));

	}

	@Test
	public void optionsMenuSavesOrGoesBack() {
		Settings form = openSettings(GlobalUtil.fromLoad, null);
		// Menu item 0 (IDS_Btn_OK) runs the same checks as saving, and succeeds with result 2;
		// item 1 finishes with result 1. The item used on the second form comes from the menu
		// built for the first one.
		Menu menu = new RoboMenu(form);
		assertTrue(form.onCreateOptionsMenu(menu));
		assertEquals(text(R.string.IDS_Btn_OK), menu.findItem(0).getTitle().toString());
		type(form, R.id.set_server, "");
		form.onOptionsItemSelected(menu.findItem(0));
		assertEquals(text(R.string.servernull), latestToast());
		fill(form, "Gate", "127.0.0.1", "34567", "admin", "1234");
		form.onOptionsItemSelected(menu.findItem(0));
		assertEquals(2, shadowOf(form).getResultCode());
		assertEquals("Gate", shadowOf(form).getResultIntent().getStringExtra("current"));

		form = openSettings(GlobalUtil.fromLoad, null);
		form.onOptionsItemSelected(menu.findItem(1));
		assertTrue(form.isFinishing());
		assertEquals(1, shadowOf(form).getResultCode());
	}
}
