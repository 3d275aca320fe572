package com.lorsaza;

import android.app.Activity;

/**
 * The tablet screen, which Settings starts for a caller code it does not know.
 */
public class padUiActivity extends Activity {
}
