/*
 * Shows the stored devices as an expandable list, one group per device with its channels as the
 * group's children, and opens Settings to add a device or edit one. onCreate loads the store
 * before the first showDevices. Every return from Settings rebuilds the list, whatever its result
 * code. mNames is refilled in the same pass as the adapter's groups, so a group position found
 * from a long press indexes the right device name.
 */
package com.lorsaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.video.h264.GlobalUtil;

import syririo.device.EyeDeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The launcher: the stored devices with their channels, a button that adds one, and a long press
 * that edits one.
 */
public class ListActivity extends Activity {
	private ExpandableListView mList;
	// Device names in list order, so a group position gives its record.
	private final List<String> mNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		EyeDeviceManager.getInstance().loadStoreAll();
		mList = (ExpandableListView) findViewById(R.id.device_list);
		mList.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter position also counts the rows of expanded children, so it is turned
				// into a packed group and child position; a press on a child row still edits that
				// child's device.
				long packed = mList.getExpandableListPosition(position);
				openSettings(GlobalUtil.fromInfo, mNames.get(ExpandableListView.getPackedPositionGroup(packed)));
				return true;
			}
		});
		findViewById(R.id.add_device).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openSettings(GlobalUtil.fromLoad, null);
			}
		});
		showDevices();
	}

	private void openSettings(int comefrom, String current) {
		Intent intent = new Intent(this, Settings.class);
		intent.putExtra("comefrom", comefrom);
		intent.putExtra("current", current);
		// Request code 0 is never checked: onActivityResult rebuilds the list for any activity
		// that returns.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after a cancel as well, so the list shows the store as Settings left it.
		showDevices();
	}

	private void showDevices() {
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		// Cleared so that mNames holds only this pass's names, in the same order as the groups of
		// the new adapter.
		mNames.clear();
		// The Integer list is created only for this call and dropped; only groups, children and
		// mNames are used afterwards.
		EyeDeviceManager.getInstance().genListData(groups, children, mNames, new ArrayList<Integer>(), this, true);
		// Groups show their "g_text" value and children their "c_text1" value in the platform's
		// one-line layouts; each refresh sets a new adapter in place of the old one.
		mList.setAdapter(new SimpleExpandableListAdapter(this,
				groups, android.R.layout.simple_expandable_list_item_1, new String[] { "g_text" }, new int[] { android.R.id.text1 },
				children, android.R.layout.simple_list_item_1, new String[] { "c_text1" }, new int[] { android.R.id.text1 }));
	}
}
