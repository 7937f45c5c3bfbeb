/*
 * Adds span, flags, item type 19, product id and title to the base row, installs the widget
 * package from mUri, and inserts the row into the favorites table of context.mDb.
 */
package com.miui.home.model.core.upgradelayout;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.utils.MiuiWidgetUtils;
import com.miui.home.common.utils.SqlUtils;
import com.miui.home.data.IMaMlWidgetInfo;
import com.miui.home.model.core.infofactory.ItemInfoFactory;

public class UpgradeMamlItemInfo extends UpgradeLayoutItemInfo{
    public String mProductId;
    public String mUri;
    public int mVersionCode;
    public String mPickerId;
    public UpgradeMamlItemInfo(int cellX, int cellY, int spanX, int spanY, long screen, String title, String productId, String uri, int versionCode, int itemFlags, String pickerId, String mPackageName){
        // Container is fixed at -100 and class name at null; the parameter named mPackageName sets
        // the inherited field.
        super(cellX, cellY, spanX, spanY, screen, -100L, title, null, mPackageName, itemFlags);
        mProductId = productId;
        mUri = uri;
        mVersionCode = versionCode;
        mPickerId = pickerId;
    }

    @Override
    public void parse(UpgradeLayoutContext context) {
        // Must run first, because super.parse creates mValues and writes the shared columns.
        super.parse(context);
        addMamlWidget(context.mDb);
    }

    private void addMamlWidget(SQLiteDatabase db) {
        mValues.put("spanX", mSpanX);
        mValues.put("spanY", mSpanY);
        mValues.put("itemFlags", mItemFlags);
        mValues.put("itemType", 19);

        mValues.put("product_id", mProductId);
        mValues.put("title", mTitle);

        // uri, intent and appWidgetId are written only when the install returns true; otherwise
        // the row is inserted without them.
        if(MiuiWidgetUtils.installMaMlFromExternal(ContextProvider.INSTANCE.getAppContext(), Uri.parse(mUri),
                mProductId, mVersionCode)){
            // getMamlInfo runs before this put and itself puts intent and appWidgetId into
            // mValues.
            mValues.put("uri", MiuiWidgetUtils.getMaMlResPath(getMamlInfo()));
        }

        SqlUtils.safelyInsertDatabase(db, "favorites", null, mValues);
    }

    private IMaMlWidgetInfo getMamlInfo() {
        IMaMlWidgetInfo itemInfo = ItemInfoFactory.Companion.getInstance().createMaMlWidgetInfo();
        // A new widget id is allocated on every call.
        itemInfo.setResources(mSpanX, mSpanY, mProductId, mPickerId, 1011,
                mVersionCode, mUri, mTitle, MiuiWidgetUtils.allocMaMlWidgetId(),
                mPackageName);
        Intent intent = itemInfo.getExtraIntentParams();
        mValues.put("intent", intent.toUri(Intent.URI_INTENT_SCHEME));
        mValues.put("appWidgetId", itemInfo.getGadgetId());
        return itemInfo;
    }
}
