/*
 * An empty Activity subclass with no behavior of its own.
 */
package com.miui.home.launcher;

import android.app.Activity;

public class SecondaryDisplayLauncher extends Activity {
}
