package com.lorsaza;

import android.app.Activity;

/**
 * The device's own screen, which Settings returns to after an edit.
 */
public class MainTab2 extends Activity {
}
