/*
 * Listener contract through which the keyguard monitor reports battery, carrier, phone state and
 * clock ticks.
 */
package com.miui.home.lockscreen;

public interface KeyguardCallback {
	public void onBatteryStatusChanged(boolean charging, boolean pluggedIn, int level);
	
	public void onCarrierChanged(String plmn);
	
	public void onPhoneStateChanged(int phoneState);
	
	public void onTimeTick();
}
