/*
 * Keeps one registry, shared by every instance, of activities and the integer kind each was put
 * with; the map keeps first-insertion order, and a repeated put only replaces the kind.
 */
package com.lorsaza;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The open activities, with the kind each was registered as. Shared by every instance.
 */
public class ActivityList {
	private static final Map<Activity, Integer> mActivities = new LinkedHashMap<Activity, Integer>();

	public void put(Activity activity, int kind) {
		mActivities.put(activity, kind);
	}

	public void remove(Activity activity) {
		mActivities.remove(activity);
	}
}
