/*
 * Launcher item for an app pinned from a linked device, created with itemType 50 and a 1x1 span.
 * It holds the pin intent, package, component, device id and device type. onAddToDatabase stores
 * the intent as a URI, handleClick launches through PinAppManger only while the device is linked,
 * and setDisableStatus toggles runtime flag bit 2 from the link and car-connection state.
 * refreshPinyinList reloads the title and rebuilds the search syllables.
 */
package com.miui.home.launcher.pin;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.promeg.pinyinhelper.Pinyin;
import com.miui.home.R;
import com.miui.home.common.utils.TitleLoaderUtils;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.relay.RelayIconManager;
import com.xiaomi.dist.common.DeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PinShortcutInfo extends AppInfo {
    private Intent mPinMessage;
    private String mPackageName;
    private String mDeviceId;
    /**
     * Device type stays NONE until setDeviceType is called, and makeShortcut copies it.
     */
    private int mDeviceType = DeviceType.NONE.asIntType();
    private ComponentName mComponentName;
    private String iconUri;
    private ImageView mBottomCorner;
    /**
     * One final list is reused; refreshPinyinList clears and refills it in place.
     */
    private final List<String> mPinyinList = new ArrayList<>();

    public PinShortcutInfo() {
        this.itemType = 50;
        this.user = android.os.Process.myUserHandle();
        this.spanX = 1;
        this.spanY = 1;
    }

    public void setPinMessage(Intent pinMessage) {
        mPinMessage = pinMessage;
    }

    public Intent getPinMessage() {
        return mPinMessage;
    }

    public void setPakageName(String packageName) {
        mPackageName = packageName;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    public void setComponentName(ComponentName componentName) {
        mComponentName = componentName;
    }

    @Override
    public ComponentName getComponentName() {
        return mComponentName;
    }

    /** Lowercase pinyin syllables of the title, for search; empty outside simplified Chinese. */
    public List<String> getPinyinList() {
        return mPinyinList;
    }

    public void refreshPinyinList() {
        // The title is reloaded from the current label and written back to both title and label,
        // so each call starts from the last loaded text.
        CharSequence loadedTitle = TitleLoaderUtils.loadTitle(Application.getInstance(), getLable().toString());
        setTitle(loadedTitle);
        setLabel(loadedTitle);
        // Cleared first, so a title without simplified Chinese characters also leaves the list
        // empty.
        getPinyinList().clear();
        if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            String[] pinyins;
            if (Utilities.containsSimplifiedChinese(loadedTitle.toString())) {
                // The syllables are joined with spaces and split again, so a two-character title
                // yields two lowercase entries.
                pinyins = Pinyin.toPinyin(loadedTitle.toString(), " ").split(" ");
            } else {
                return;
            }
            for (String pinyin : pinyins) {
                getPinyinList().add(pinyin.toLowerCase());
            }
        }
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues contentValues) {
        super.onAddToDatabase(context, contentValues);

        // A null pin intent is stored as a null intent column.
        String uri = mPinMessage != null ? mPinMessage.toUri(0) : null;
        contentValues.put("intent", uri);
    }

    @Override
    public boolean handleClick(BaseLauncher launcher, View v) {
        boolean handled = super.handleClick(launcher, v);

        // A launch is attempted only when the superclass did not handle the click and both the
        // package and device id are non-empty; the method returns true either way.
        if (!handled && !TextUtils.isEmpty(mPackageName) && !TextUtils.isEmpty(mDeviceId)) {
            // A disconnected device shows a toast and returns without launching.
            if (!PinAppManger.getCurrentLinkedDevices().contains(mDeviceId)) {
                Toast.makeText(Application.getLauncher(),
                        R.string.click_pin_app_when_device_disconnected_toast,
                        Toast.LENGTH_SHORT).show();
                return true;
            } else {
                AnalyticalDataCollector.trackClickDockIconInLaptop(1000,
                        this, true);
            }
            PinAppManger.startPinApp(Application.getInstance().getApplicationContext(), this);
        }

        return true;
    }

    @Override
    public boolean canAcceptByHotSeats() {
        return true;
    }

    @Override
    public ShortcutInfo makeShortcut() {
        // A fresh item is built from the same pin intent, with this item's container and device
        // type copied onto it.
        PinShortcutInfo info = PinAppManger.buildPinShortcutInfo(mPinMessage);
        info.container = container;
        info.setDeviceType(mDeviceType);
        return info;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public void setDisableStatus() {

        // Bit 2 is set while the app should be disabled and cleared otherwise, leaving other flag
        // bits intact.
        if (!sholdDisablePinApp()) {
            setRuntimeStatusFlags(getRuntimeStatusFlags() & ~2);
        } else {
            setRuntimeStatusFlags(getRuntimeStatusFlags() | 2);
        }
        if (mBottomCorner != null) {
            // When a corner view is set, its drawable is re-tinted with the current color filter
            // to match the new status.
            Drawable drawable = mBottomCorner.getDrawable();
            drawable.setColorFilter(getColorFilter());
            mBottomCorner.setImageDrawable(drawable);
        }
    }

    /**
     * Disabled when the device is not linked, when this device is connected to a car, or when the
     * linked device is one of the phones connected to a car.
     */
    private boolean sholdDisablePinApp() {
        if (!PinAppManger.getCurrentLinkedDevices().contains(mDeviceId)) {
            return true;
        } else {
            if (RelayIconManager.getInstance().isMyDeviceConnectedWithCar()) {
                return true;
            }

            return RelayIconManager.getInstance().getPhonesConnectedWithCar().contains(mDeviceId);
        }
    }

}
