/*
 * Describes a launcher app entry whose clicks go to a listener that the caller supplies. It also
 * carries an optional pin intent and a flag that says whether adding a pin to home is supported.
 * The constructor marks the item as retained and gives it a fixed container value, and the item is
 * kept out of the hot seats.
 */
package com.miui.home.launcher.relay;

import android.content.Intent;
import android.view.View;

import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;

public class RelayShortcutInfo extends AppInfo {
    private View.OnClickListener mClickListener;
    private Intent mPinMessage;
    private boolean mSupportAddPinToHome;

    public void setPinMessage(Intent pinMessage) {
        this.mPinMessage = pinMessage;
    }

    public Intent getPinMessage() {
        return this.mPinMessage;
    }

    public RelayShortcutInfo() {
        this.container = -102;
        this.mIsRetained = true;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mClickListener = onClickListener;
    }

    /**
     * Always returns true, so the click counts as consumed even when no listener is set. The
     * analytics event is recorded only when a listener exists and is sent before that listener
     * runs.
     */
    public boolean handleClick(Launcher launcher, View view) {
        if (this.mClickListener == null) {
            return true;
        }
        AnalyticalDataCollector.trackClickDockIconInLaptop(1000, this, true);
        this.mClickListener.onClick(view);
        return true;
    }

    public boolean isSupportAddPinToHome() {
        return this.mSupportAddPinToHome;
    }

    public void setSupportAddPinToHome(boolean supportAddPinToHome) {
        this.mSupportAddPinToHome = supportAddPinToHome;
    }

    /**
     * Always false, so the hot seats reject this item.
     */
    public boolean canAcceptByHotSeats() {
        return false;
    }

    public boolean isRelayInfo() {
        return true;
    }
}
