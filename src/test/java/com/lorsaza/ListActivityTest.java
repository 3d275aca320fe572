/*
 * Tests ListActivity together with Settings. Adding a device through the form stores it, and the
 * list shows it with its channels once the result comes back; a long press opens Settings in edit
 * mode for the pressed device. The result is handed back with receiveResult, since Robolectric
 * does not deliver it on its own.
 */
package com.lorsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.video.h264.GlobalUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import syririo.device.EyeDeviceInfo;

import java.util.Map;

public class ListActivityTest extends AppTest {

	@Test
	public void addSavesADeviceThroughSettingsAndListsIt() throws Exception {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		list.findViewById(R.id.add_device).performClick();
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(Settings.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(GlobalUtil.fromLoad, started.intent.getIntExtra("comefrom", 0));

		// Built from the captured intent, so the form gets the same comefrom extra.
		Settings form = Robolectric.buildActivity(Settings.class, started.intent).setup().get();
		fill(form, "Gate", "127.0.0.1", "34567", "admin", "1234");
		((Spinner) form.findViewById(R.id.set_chanCount)).setSelection(3);
		// Spinner entry 3 is stored below as 8 channels.
		idle();
		save(form);

		assertTrue(showed(R.string.IDS_SAVE_RECORD));
		assertTrue(form.isFinishing());
		// Settings reports result code 1 after a save.
		assertEquals(1, shadowOf(form).getResultCode());
		EyeDeviceInfo info = stored("Gate");
		assertEquals("127.0.0.1", info.getHost());
		assertEquals(34567, info.getPort());
		assertEquals(8, info.getChanTotal());
		assertEquals("admin", info.getUser());

		// The list rebuilds on the result: the group label is the name then the host in brackets,
		// with one child per channel, 1 to 8.
		shadowOf(list).receiveResult(started.intent, 1, shadowOf(form).getResultIntent());
		ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.device_list)).getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		assertEquals("Gate[127.0.0.1]", ((Map<?, ?>) adapter.getGroup(0)).get("g_text"));
		assertEquals(8, adapter.getChildrenCount(0));
		assertEquals("Channel 8", ((Map<?, ?>) adapter.getChild(0, 7)).get("c_text1"));
	}

	@Test
	public void longPressEditsTheDevice() {
		addStored("Gate", "127.0.0.1", 34567, 4);
		addStored("Yard", "127.0.0.1", 34568, 1);
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.device_list);
		// While both groups are collapsed, position 1 is the second group, so the press edits
		// Yard; the listener never uses the null view.
		view.getOnItemLongClickListener().onItemLongClick(view, null, 1, 0);
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(GlobalUtil.fromInfo, intent.getIntExtra("comefrom", 0));
		assertEquals("Yard", intent.getStringExtra("current"));
	}
}
