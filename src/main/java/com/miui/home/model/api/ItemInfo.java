/*
 * Holds the position, size, type, owner profile and per-hour launch statistics of one launcher
 * item, and moves them between database rows and memory. load fills the fields from a cursor by
 * fixed column index, and onAddToDatabase writes them back into ContentValues by column name.
 * Subclasses override hooks such as getIntent, isFolder or isDisabled to change the derived
 * answers. onLaunch bumps the launch counts, which are stored as a string, while the last launch
 * time lives only in memory. A PendingSource holds the item between startPending and
 * finishPending.
 */
package com.miui.home.model.api;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.miui.home.common.ItemQuery;
import com.miui.home.common.utils.BitmapUtils;
import com.miui.home.common.utils.ConvertUtils;
import com.miui.home.data.IItemInfo;
import com.miui.home.data.MiuiWidget;
import com.miui.home.data.pending.PendingSource;
import com.miui.home.isolate.UserUtils;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.launcher.utils.LauncherUtils;

import java.util.Calendar;

public class ItemInfo implements IItemInfo, Cloneable, MiuiWidget {
    private static String[] sColumnsWithScreenTypeAndOrder;
    public CharSequence mLabel;
    /**
     * Set only by onLaunch; load and onAddToDatabase neither read nor write it, so a freshly
     * loaded item reports 0.
     */
    private long mLastLaunchTime;
    /**
     * One counter per hour of day, indexed 0 to 23 by onLaunch; load replaces it only with a
     * parsed array of the same length.
     */
    private int[] mLaunchCounts = new int[24];
    public CharSequence mTitle;
    /**
     * Defaults to the calling process's user; load reads the stored profile only when this has
     * been set to null.
     */
    public UserHandle user = Process.myUserHandle();
    /**
     * Stays -1 until load or setId assigns a value.
     */
    public long id = -1;
    public long container = -1;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int itemFlags;
    public int itemType;
    public int minSpanX = 1;
    public int minSpanY = 1;
    private PendingSource mPendingSource;
    /**
     * When true, onAddToDatabase writes isShortcut=1 and canBeDeleted returns false.
     */
    public boolean mIsRetained = false;

    public ItemInfo() {
    }

    public ItemInfo(int cellX, int cellY, int spanX, int spanY) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.spanX = spanX;
        this.spanY = spanY;
        this.user = Process.myUserHandle();
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    @Override
    public void setLabel(CharSequence label) {
        mLabel = label;
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    /** The title as shown; items whose title depends on the context override this. */
    public CharSequence getTitle(Context context) {
        return getTitle();
    }

    @Override
    public CharSequence getLabel() {
        return mLabel;
    }

    /**
     * Reads by fixed column index, so the cursor must follow that layout: 0 id, 7 container, 8
     * item type, 10 screen, 11 and 12 cell, 13 and 14 span, 17 launch counts, 19 flags, 20 profile
     * serial. A null cell becomes 0 and a null screen becomes -1.
     */
    public void load(Context context, Cursor c) {
        id = c.getLong(0);
        cellX = c.isNull(11) ? 0 : c.getInt(11);
        cellY = c.isNull(12) ? 0 : c.getInt(12);

        loadSpan(c);

        screenId = c.isNull(10) ? -1 : c.getLong(10);
        itemType = c.getInt(8);
        container = c.getLong(7);
        String launchCountStr = c.getString(17);
        // An empty string, a failed parse, or an array whose length is not 24 keeps the current
        // counts; for example, a string of 23 values is ignored.
        if (!TextUtils.isEmpty(launchCountStr)) {
            int[] temp = ConvertUtils.covertStringToIntArray(launchCountStr);
            if (temp != null && temp.length == mLaunchCounts.length) {
                mLaunchCounts = temp;
            }
        }

        itemFlags = c.getInt(19);

        // Reached only if user was set to null earlier, because the field starts as the process
        // user.
        if (user == null) {
            user = UserUtils.getUserForSerialNumber(context, c.getInt(20));
        }
    }

    /**
     * Called from load; overriding it changes how span is read without touching the rest of load.
     */
    public void loadSpan(Cursor c) {
        spanX = c.getInt(13);
        spanY = c.getInt(14);
    }

    @Override
    public UserHandle getUser() {
        return user;
    }

    public void setUser(UserHandle user) {
        this.user = user;
    }

    /**
     * Keeps the current user when the intent is null or has no "profile" extra.
     */
    public void updateUser(Intent intent) {
        if (intent != null && intent.hasExtra("profile")) {
            this.user = (UserHandle) intent.getParcelableExtra("profile");
        }
    }

    /**
     * A null user falls back to the calling process's user, matching what onAddToDatabase stores.
     */
    @Override
    public int getUserId() {
        if (user != null) {
            return LauncherUtils.getUserId(user);
        }
        return LauncherUtils.getUserId(Process.myUserHandle());
    }

    public void unbind() {
    }

    /**
     * Puts position, span, launch counts, flags and the owner's profile serial into values by
     * column name. isShortcut is added only for retained items, so for other items any isShortcut
     * value already in values stays.
     */
    public void onAddToDatabase(Context context, ContentValues values) {
        values.put("itemType", this.itemType);
        values.put("container", this.container);
        values.put("screen", this.screenId);
        values.put("cellX", this.cellX);
        values.put("cellY", this.cellY);
        // Goes through onAddSpan, so a subclass that overrides it controls the spanX and spanY
        // columns.
        onAddSpan(values);
        values.put("launchCount", ConvertUtils.convertIntArrayToString(mLaunchCounts));
        values.put("itemFlags", this.itemFlags);

        if (mIsRetained) {
            values.put("isShortcut", 1);
        }

        UserManagerCompat userManagerCompat = UserManagerCompat.getInstance(context);
        // A null user is stored as the process user's serial number.
        values.put("profileId", userManagerCompat.getSerialNumberForUser(user == null? Process.myUserHandle():user));
    }

    public void onAddSpan(ContentValues values) {
        values.put("spanX", this.spanX);
        values.put("spanY", this.spanY);
    }


    /**
     * Writes only profileId, with the same null-user fallback as onAddToDatabase.
     */
    public void upateUserToDatabase(Context context, ContentValues values) {
        UserManagerCompat userManagerCompat = UserManagerCompat.getInstance(context);
        values.put("profileId", userManagerCompat.getSerialNumberForUser(user == null? Process.myUserHandle():user));

    }

    public void writeBitmap(ContentValues values, Bitmap bitmap) {
        // A null bitmap leaves the icon column out of values.
        if (bitmap != null) {
            byte[] data = BitmapUtils.flattenBitmap(bitmap);
            values.put("icon", data);
        }
    }

    public boolean isOccupiedCellMoreThan1x1() {
        return spanX > 1 || spanY > 1;
    }

    /**
     * These two checks are not exact opposites: a span of 0 in either direction makes both false,
     * for example spanX=0 with spanY=1.
     */
    public boolean isOccupiedCell1x1() {
        return spanX == 1 && spanY == 1;
    }

    public boolean isApplication() {
        return itemType == 0;
    }

    /** An app widget (item type 4). */
    public boolean isWidget() {
        return itemType == 4;
    }

    @Override
    public String toString() {
        return "Item(id=" + this.id + " type=" + this.itemType + ")";
    }

    /**
     * Base answers for plain items; subclasses override isFolder, isDisabled and getIntent, and
     * getTargetComponent and isInSmallWindowApp follow from getIntent.
     */
    public boolean isFolder() {
        return false;
    }

    public boolean isDisabled() {
        return false;
    }

    public Intent getIntent() {
        return null;
    }

    public String printDetail() {
        return printIdentity() + ", " + printPosition();
    }

    public String printIdentity() {
        return getClass().getSimpleName() + ", id=" + id + ", itemType=" + itemType + ", user=" + getUser();
    }

    public String printPosition() {
        return "screenId=" + screenId + ", container=" + container + ", cellX=" + cellX + ", cellY=" + cellY + ", spanX=" + spanX + ", spanY=" + spanY;
    }

    /**
     * Counts the launch in the slot for the current local hour, so a launch at 14:30 increments
     * mLaunchCounts[14]; the change stays in memory until onAddToDatabase writes it.
     */
    public void onLaunch() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        mLaunchCounts[hour]++;
        mLastLaunchTime = System.currentTimeMillis();
    }

    @Override
    public ItemInfo clone() {
        try {
            return (ItemInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError();
        }
    }

    @Override
    public void copyPosition(IItemInfo copyFrom) {
        container = copyFrom.getContainer();
        screenId = copyFrom.getScreenId();
        cellX = copyFrom.getCellX();
        cellY = copyFrom.getCellY();
    }


    /**
     * Lazily builds ItemQuery.COLUMNS with screenType and screenOrder appended, and caches the
     * result. For example, 26 columns become 28. The check is not synchronized, so concurrent
     * first calls may each build an array. The cached array is shared with every caller.
     */
    public static String[] getColumnsWithScreenTypeAndOrder() {
        if (sColumnsWithScreenTypeAndOrder == null) {
            String[] columns = ItemQuery.COLUMNS;
            sColumnsWithScreenTypeAndOrder = new String[(columns.length + 2)];
            System.arraycopy(columns, 0, sColumnsWithScreenTypeAndOrder, 0, columns.length);
            String[] extendedColumns = sColumnsWithScreenTypeAndOrder;
            extendedColumns[columns.length] = "screenType";
            extendedColumns[columns.length + 1] = "screenOrder";
        }
        return sColumnsWithScreenTypeAndOrder;
    }

    public boolean isInWorkspace() {
        return container == -100;
    }


    /**
     * Any positive container counts as a folder, while the other placement checks compare against
     * fixed negative values.
     */
    public boolean isInFolder() {
        return container > 0;
    }

    /** Whether the item sits in the laptop-mode all-apps grid (container -107). */
    public boolean isInLaptopAllApps() {
        return container == -107L;
    }

    public boolean isInHotseat() {
        return container == -101;
    }

    /**
     * An item in the hotseat counts only when the caller says a hotseat list exists.
     */
    public boolean isInHotseatList(boolean hasHotSeatList) {
        return isInHotseat() && hasHotSeatList;
    }

    public boolean isInHotseatRecommend() {
        return container == -102 || container == -103;
    }

    /**
     * Records the source and registers this item with it; with null the item simply stops
     * reporting pending.
     */
    public void startPending(PendingSource pendingSource) {
        mPendingSource = pendingSource;
        if (mPendingSource != null) {
            pendingSource.addPendingItem(this);
        }
    }

    /**
     * Unregisters the item from its source and clears it, so isPending turns false; a second call
     * does nothing.
     */
    public void finishPending() {
        if (mPendingSource != null) {
            mPendingSource.removePendingItem(this);
            mPendingSource = null;
        }
    }

    public boolean isPending() {
        return mPendingSource != null;
    }

    /**
     * Returns the live array, so a caller's changes alter this item's counts.
     */
    public int[] getLaunchCounts() {
        return mLaunchCounts;
    }

    public String getAnnounceForDelete() {
        return "";
    }

    /**
     * Compares container, screen and cell only, so two items at the same origin with different
     * spans count as the same position.
     */
    public boolean hasSamePosition(ItemInfo itemToAdd) {
        return this.container == itemToAdd.container && this.screenId == itemToAdd.screenId && this.cellX == itemToAdd.cellX && this.cellY == itemToAdd.cellY;
    }


    public boolean canShowShortcutMenu() {
        return true;
    }

    public boolean canAcceptByHotSeats() {
        return false;
    }

    /**
     * Retained items cannot be deleted.
     */
    public boolean canBeDeleted(Context context) {
        return !mIsRetained;
    }

    public boolean canBeDrop() {
        return true;
    }

    public long getLastLaunchTime() {
        return mLastLaunchTime;
    }

    /**
     * Null whenever getIntent is null, which is always the case unless a subclass overrides it.
     */
    public ComponentName getTargetComponent() {
        Intent intent = getIntent();
        return intent != null ? intent.getComponent() : null;
    }

    /** True when this item's app is shown in a small window now. */
    public boolean isInSmallWindowApp() {
        ComponentName component = getTargetComponent();
        return component != null && com.miui.home.smallwindow.SmallWindowStateHelper.getInstance()
                .isPkgInSmallWindowMode(component.getPackageName(), getUserId());
    }

    /**
     * Compares title, label and disabled state only; id, position and icon are ignored.
     */
    public boolean areContentsTheSame(ItemInfo other) {
        return TextUtils.equals(mTitle, other.mTitle)
                && TextUtils.equals(mLabel, other.mLabel)
                && isDisabled() == other.isDisabled();
    }

    @Override
    public int getItemFlags() {
        return itemFlags;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int getSpanX() {
        return spanX;
    }

    @Override
    public int getSpanY() {
        return spanY;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public long getContainer() {
        return container;
    }

    @Override
    public int getCellX() {
        return cellX;
    }

    @Override
    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    @Override
    public int getCellY() {
        return cellY;
    }

    @Override
    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    @Override
    public long getScreenId() {
        return screenId;
    }

    @Override
    public void setItemFlags(int flags) {
        this.itemFlags = flags;
    }

    @Override
    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    @Override
    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }

    @Override
    public void setRetained(boolean isRetained) {
        this.mIsRetained = isRetained;
    }

}
