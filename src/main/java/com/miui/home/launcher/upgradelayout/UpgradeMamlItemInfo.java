/*
 * Represents a MAML widget placed directly on a desktop screen. After the shared columns are
 * filled, it adds span, flags, item type, product id and title. It then tries to install the
 * widget package from its uri and inserts one row into the favorites table. The result of the
 * install decides whether the row also gets the resource path, intent and widget id columns.
 */
package com.miui.home.launcher.upgradelayout;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherProvider;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.widget.MIUIWidgetCompat;

public class UpgradeMamlItemInfo extends UpgradeLayoutItemInfo {

    public String mProductId;
    public String mUri;
    public int mVersionCode;
    public String mPickerId;

    public UpgradeMamlItemInfo(int cellX, int cellY, int spanX, int spanY, long screen, String title,
                               String productId, String uri, int versionCode, int itemFlags,
                               String pickerId, String packageName) {
        // Container is fixed at -100L and class name at null, so the base class maps the screen
        // index for every MAML node.
        super(cellX, cellY, spanX, spanY, screen, -100L,
                title, null, packageName, itemFlags);
        mProductId = productId;
        mUri = uri;
        mVersionCode = versionCode;
        mPickerId = pickerId;
    }

    @Override
    public void parse(UpgradeLayoutContext context) {
        // Runs first so that mValues exists and cellX is already mirrored before this class adds
        // its columns.
        super.parse(context);
        addMamlWidget(context.mDb);
    }

    /**
     * Installs the MAML resource and inserts the widget row into the favorites table.
     */
    private void addMamlWidget(SQLiteDatabase db) {
        mValues.put("spanX", mSpanX);
        mValues.put("spanY", mSpanY);
        mValues.put("itemFlags", mItemFlags);
        mValues.put("itemType", 19);
        mValues.put("product_id", mProductId);
        mValues.put("title", mTitle);
        // If the install returns false, the row is still inserted, but without uri, intent or
        // appWidgetId, because getMamlInfo is only reached from this branch.
        if (MIUIWidgetCompat.installMaMlFromExternal(Application.getInstance(), Uri.parse(mUri), mProductId,
                mVersionCode)) {
            mValues.put("uri", MIUIWidgetCompat.getMaMlResPath(getMamlInfo()));
        }

        LauncherProvider.safelyInsertDatabase(db,
                "favorites",
                null,
                mValues);
    }

    private MaMlWidgetInfo getMamlInfo() {
        MaMlWidgetInfo maMlWidgetInfo = new MaMlWidgetInfo();
        maMlWidgetInfo.configSpanX = mSpanX;
        maMlWidgetInfo.configSpanY = mSpanY;
        maMlWidgetInfo.productId = mProductId;
        maMlWidgetInfo.pickerID = mPickerId;
        maMlWidgetInfo.addSource = 1011;
        maMlWidgetInfo.versionCode = mVersionCode;
        maMlWidgetInfo.setTitle(mTitle);
        maMlWidgetInfo.maMlDownloadUrl = mUri;
        // A new widget id is allocated on each call, and the same id is stored in the appWidgetId
        // column below.
        maMlWidgetInfo.gadgetId = MIUIWidgetCompat.allocMaMlWidgetId();
        maMlWidgetInfo.appPackage = mPackageName;

        Intent intent = maMlWidgetInfo.getExtraIntentParams();
        mValues.put("intent", intent.toUri(Intent.URI_INTENT_SCHEME));
        mValues.put("appWidgetId", maMlWidgetInfo.gadgetId);
        return maMlWidgetInfo;
    }
}
