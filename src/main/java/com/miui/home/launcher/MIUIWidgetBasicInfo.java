/*
 * An item record for a widget on the home screen, extending ItemInfo with preview, download,
 * picker, editing and toast fields. load reads the origin widget id, a flags bitfield and an
 * intent URI from fixed cursor columns. It decodes bits 32, 64 and 128 into isMIUIWidget,
 * defaultSource and canDragFromHomeToPA. onAddToDatabase writes the origin id, intent and flags
 * back. parsePendingWidgetParams and getExtraIntentParams are empty hooks here, through which
 * subclasses can carry extra values in the stored intent. Upgrades are forwarded to an optional
 * listener.
 */
package com.miui.home.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.miui.home.common.utils.TitleLoaderUtils;
import com.miui.home.data.IMIUIWidgetBasicInfo;
import com.miui.home.model.api.ItemInfo;

import java.net.URISyntaxException;

public class MIUIWidgetBasicInfo extends ItemInfo implements IMIUIWidgetBasicInfo {
    public String previewUrlLight;
    public String previewUrlDark;
    public int appVersion;
    public String appVersionName;
    public String downloadAppInfo;
    public String appIconPreUrl;
    public String appName;
    public String downloadUri;
    public String extension;
    public boolean isMIUIWidget;
    public boolean supportBackgroundBlur;
    /**
     * -1 until set, and rows loaded from the database replace it with column 24.
     */
    public int originWidgetId = -1;
    public WidgetMovement movement;
    /**
     * True for new objects, but load overwrites it from bit 128, so a loaded row without that bit
     * gets false.
     */
    public boolean canDragFromHomeToPA = true;
    public String pickerID;
    public int pickerTipSource;
    private MIUIWidgetBasicInfo.UpgradeListener mUpgradeListener;
    public int deleteWidgetWay = -1;
    public int defaultSource;
    public boolean isEditable;
    public String editUri;
    public int status;
    public int addSource;
    public boolean isNeedTrack = true;
    public String pickerTrackId;
    public Bitmap transitionBitmap;
    public boolean showWidgetAddedToast;
    public String resultToastForWidgetAdd;
    public boolean showWidgetNumberWarningToast;
    public String warningToastForWidgetNumber;

    public MIUIWidgetBasicInfo() {
    }

    @Override
    public void load(Context context, Cursor c) {
        super.load(context, c);
        // Columns are read by fixed index (24 origin id, 19 flags, 1 intent), so this depends on
        // the cursor's column order.
        this.originWidgetId = c.getInt(24);
        int flag = c.getInt(19);
        this.isMIUIWidget = (flag & 32) == 32;
        String intentStr = c.getString(1);
        if (!TextUtils.isEmpty(intentStr)) {
            try {
                // Flag 1 is Intent.URI_INTENT_SCHEME, matching toUri(1) in onAddToDatabase. A
                // malformed URI is ignored, and the hook is then not called.
                Intent intent = Intent.parseUri(intentStr, 1);
                this.parsePendingWidgetParams(intent);
            } catch (URISyntaxException e) {
            }
        }

        // Bit 64 only ever sets defaultSource to 1. Without that bit, defaultSource keeps its
        // earlier value.
        if ((flag & 64) == 64) {
            this.defaultSource = 1;
        }

        this.canDragFromHomeToPA = (flag & 128) == 128;
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        // Put before super.onAddToDatabase, so a value super puts under the same key replaces it.
        // The intent and itemFlags are put after super and win over anything super wrote for those
        // keys.
        values.put("originWidgetId", this.originWidgetId);
        super.onAddToDatabase(context, values);
        Intent intent = this.getExtraIntentParams();
        // With no extra intent, null is stored in the intent column.
        values.put("intent", intent != null ? intent.toUri(1) : null);
        int tmpItemFlag = this.itemFlags;
        if (this.isMIUIWidget) {
            tmpItemFlag |= 32;
        }

        // Bit 32 is only added, never cleared, so a false isMIUIWidget does not remove a bit already
        // stored in itemFlags.
        this.itemFlags = tmpItemFlag;
        // Unlike bit 32, bit 128 is both set and cleared to match canDragFromHomeToPA. For
        // example, flags 160 with canDragFromHomeToPA false become 32.
        if (this.canDragFromHomeToPA) {
            tmpItemFlag |= 128;
        } else {
            tmpItemFlag &= ~128;
        }

        this.itemFlags = tmpItemFlag;
        values.put("itemFlags", this.itemFlags);
    }

    /**
     * An empty hook called from load with the parsed stored intent.
     */
    protected void parsePendingWidgetParams(Intent intent) {
    }

    protected Intent getExtraIntentParams() {
        return null;
    }

    public void setDefaultSource(int source) {
        this.defaultSource = source;
    }

    @Override
    public void onUpgrade(int oldVersion, int newVersion) {
        // With no listener set, an upgrade does nothing.
        if (this.mUpgradeListener != null) {
            this.mUpgradeListener.onUpgrade(oldVersion, newVersion);
        }

    }

    @Override
    public String getUniqueTag() {
        return "";
    }

    @Override
    public boolean getSupportBackgroundBlur() {
        return this.supportBackgroundBlur;
    }

    @Override
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    @Override
    public void setEditUri(String uri) {
        this.editUri = uri;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public CharSequence getTitle() {
        // A title starting with "com.miui.home:string/" is resolved through TitleLoaderUtils. A
        // null title or any other title comes from ItemInfo.
        return this.mTitle != null && this.isNeedLoadTitle(this.mTitle.toString()) ? TitleLoaderUtils.loadTitle(com.miui.home.launcher.Application.getInstance(), this.mTitle) : super.getTitle();
    }

    public void setUpgradeListener(MIUIWidgetBasicInfo.UpgradeListener upgradeListener) {
        this.mUpgradeListener = upgradeListener;
    }

    private boolean isNeedLoadTitle(String title) {
        return title.startsWith("com.miui.home:string/");
    }

    /**
     * Holds a direction, -1 by default, together with paWidgetId and homeWidgetId, and toString
     * prints all three.
     */
    public static final class WidgetMovement {
        public int direction = -1;
        public int paWidgetId;
        public int homeWidgetId;

        public WidgetMovement() {
        }

        @Override
        public String toString() {
            return "WidgetMovement{" +
                    "direction=" + this.direction +
                    ", paWidgetId=" + this.paWidgetId +
                    ", homeWidgetId=" + this.homeWidgetId +
                    '}';
        }
    }

    public interface UpgradeListener {
        void onUpgrade(int oldVersion, int newVersion);
    }
}
