/*
 * Holds the launcher's record of a MaMl widget: it writes its id, resource path, product id, label
 * and title into database values and reads them back from a cursor by fixed column positions. The
 * spans the widget asked for are kept in configSpanX/configSpanY, and calculateSpan clamps
 * spanX/spanY to the device grid. After a load, loadRes picks a resource directory and copies
 * editability, the edit link, a localized title, the category, the theme flag and background
 * permission info from the first local MaMl entry it finds. Pending-widget parameters go out
 * through getExtraIntentParams and come back through parsePendingWidgetParams, which use matching
 * intent extra keys.
 */
package com.miui.home.launcher.maml;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.MiuiWidgetUtils;
import com.miui.home.data.IMaMlWidgetInfo;
import com.miui.home.data.WidgetBackgroundPermissionInfo;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.maml.widget.edit.MamlResource;
import com.miui.maml.widget.edit.MamlWidget;
import com.miui.maml.widget.edit.MamlutilKt;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MaMlWidgetInfo extends MIUIWidgetBasicInfo implements IMaMlWidgetInfo {
    public String productId;
    public String maMlTag;
    public String maMlTagCategory;
    public String type;

    public int gadgetId;
    public String resPath;
    public long mtzSizeInKb;
    public int versionCode;
    public String maMlDownloadUrl;

    public String appPackage;

    /**
     * Requested spans, which are what gets persisted; spanX/spanY may be smaller after clamping to
     * the current grid.
     */
    public int configSpanX;
    public int configSpanY;
    public int flag;
    public long priceInCent;
    /**
     * Set only by loadRes from the resource info, so it stays false until resources have been
     * found.
     */
    private boolean autoTheme;
    private String widgetCategory;
    public String configPath;
    public String customEditUri;
    public MaMlWidgetView hostView = null;
    public WidgetBackgroundPermissionInfo permissionInfo;

    public String getWidgetCategory() {
        return widgetCategory;
    }

    public boolean supportTheme() {
        return autoTheme;
    }

    public MaMlWidgetInfo() {
        // Every instance gets item type 19, because the other constructor chains here.
        this.itemType = 19;
    }

    public MaMlWidgetInfo(int spanX, int spanY, String productId) {
        this();
        this.spanX = spanX;
        this.spanY = spanY;
        this.productId = productId;
        // Runs last because calculateSpan reads productId for its full-screen check and needs both
        // spans already set.
        calculateSpan();
    }

    /**
     * Copies the current spans into the config spans, then clamps. With a 4x6 grid, a 5x3 request
     * gives spanX 4 and spanY 3. A full-screen-width product is widened to the full grid width. If
     * the requested width is below the grid's minimum cell count, no clamping happens at all.
     */
    private void calculateSpan() {
        configSpanX = spanX;
        configSpanY = spanY;
        if (configSpanX < DeviceConfigs.getCellCountXMin()) {
            return;
        }
        if (MiuiWidgetUtils.fullScreenWidth(null, this.productId)) {
            spanX = DeviceConfigs.getCellCountX();
        }
        spanX = Math.min(spanX, DeviceConfigs.getCellCountX());
        // configSpanY equals spanY here, because it was copied a few lines above.
        spanY = Math.min(configSpanY, DeviceConfigs.getCellCountY());
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        // The gadget id is stored in the appWidgetId column and read back from cursor column 9 in
        // load.
        values.put("appWidgetId", this.gadgetId);
        values.put("uri", this.resPath);
        values.put("product_id", this.productId);
        values.put("label", this.maMlTag);
        CharSequence title = getTitle();
        if (title != null) {
            values.put("title", title.toString());
        }
    }

    /**
     * Stores the requested spans, not the clamped ones, so a later load can clamp again for
     * whatever grid is current.
     */
    @Override
    public void onAddSpan(ContentValues values) {
        values.put("spanX", configSpanX);
        values.put("spanY", configSpanY);
    }

    @Override
    public void load(Context context, Cursor cursor) {
        super.load(context, cursor);

        // These indexes must match the column order of the cursor's query; a shifted projection
        // would silently load the wrong fields.
        gadgetId = cursor.getInt(9);
        resPath = cursor.getString(15);
        productId = cursor.getString(25);
        setTitle(cursor.getString(2));
        maMlTag = cursor.getString(22);
        // Type is built from the spans as they stand before calculateSpan clamps them.
        type = MIUIWidgetCompat.createMaMlType(spanX, spanY);
        calculateSpan();
        refreshAppNameFromPackageManager(context);
        // Runs after the cursor title is set, so a localized title from the resources replaces it
        // whenever resource info is present.
        loadRes(context);
    }

    private void loadRes(Context context) {
        String absolutePath = MiuiWidgetUtils.getMaMlDir(productId, versionCode).getAbsolutePath();
        // Falls back to the legacy directory only when the versioned one is missing and the legacy
        // one exists; otherwise the versioned path is kept even if it does not exist.
        if (!new File(absolutePath).exists()) {
            File legacyResDir = MiuiWidgetUtils.getLegacyResDir(context, productId);
            if (legacyResDir.exists()) {
                absolutePath = legacyResDir.getAbsolutePath();
            }
        }

        List<MamlWidget> mamlInfos = MamlutilKt.findLocalMamlInfo(context, absolutePath, productId, configSpanX, configSpanY);
        // With no local entry, editability, edit link, category, theme flag and permission info
        // keep their previous values.
        if (mamlInfos.isEmpty()) {
            return;
        }
        // Only the first matching entry is used.
        MamlWidget m = mamlInfos.get(0);
        isEditable = m.getEditable();
        customEditUri = m.getCustomEditLink();
        MamlResource info = m.getInfo();
        if (info != null) {
            Locale defaultLocal = Locale.getDefault();
            // The key is built as language_country, for example "en_US". If the title map has no
            // such key, the resource's default title is used.
            String localString = String.format("%s_%s", defaultLocal.getLanguage(), defaultLocal.getCountry());
            setTitle(info.getTitleMap().getOrDefault(localString, info.getTitle()));
            widgetCategory = info.getWidgetCategory();
            autoTheme = info.getAutoTheme();
            permissionInfo = WidgetBackgroundPermissionInfo.create(info);
        }
    }

    @Override
    public Intent getExtraIntentParams() {
        Intent intent = new Intent();
        intent.putExtra("pickerID", pickerID);
        intent.putExtra("mamlTagCategory", maMlTagCategory);
        intent.putExtra("appName", appName);
        intent.putExtra("appPackage", appPackage);
        intent.putExtra("source", addSource);
        intent.putExtra("ver", appVersion);
        intent.putExtra("verName", appVersionName);
        intent.putExtra("mamlVer", versionCode);
        intent.putExtra("status", status);
        intent.putExtra("iconUri", appIconPreUrl);
        intent.putExtra("uri", downloadUri);
        intent.putExtra("mamlUri", maMlDownloadUrl);
        intent.putExtra("mamlSize", mtzSizeInKb);
        intent.putExtra("previewDark", previewUrlDark);
        intent.putExtra("previewLight", previewUrlLight);
        intent.putExtra("mamlFlag", flag);
        intent.putExtra("mamlPriceCent", priceInCent);
        return intent;
    }

    @Override
    protected void parsePendingWidgetParams(Intent intent) {
        pickerID = intent.getStringExtra("pickerID");
        maMlTagCategory = intent.getStringExtra("mamlTagCategory");
        appName = intent.getStringExtra("appName");
        appPackage = intent.getStringExtra("appPackage");
        addSource = intent.getIntExtra("source", 0);
        // appVersion and versionCode keep their current values when the extra is absent, while the
        // other numeric fields fall back to 0 and the strings to null.
        appVersion = intent.getIntExtra("ver", appVersion);
        appVersionName = intent.getStringExtra("verName");
        versionCode = intent.getIntExtra("mamlVer", versionCode);
        status = intent.getIntExtra("status", 0);
        appIconPreUrl = intent.getStringExtra("iconUri");
        downloadUri = intent.getStringExtra("uri");
        maMlDownloadUrl = intent.getStringExtra("mamlUri");
        mtzSizeInKb = intent.getLongExtra("mamlSize", 0);
        previewUrlDark = intent.getStringExtra("previewDark");
        previewUrlLight = intent.getStringExtra("previewLight");
        flag = intent.getIntExtra("mamlFlag", 0);
        priceInCent = intent.getLongExtra("mamlPriceCent", 0);
    }

    @Override
    public String getUniqueTag() {
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(type)) {
            return productId + "_" + versionCode + "_" + type;
        }
        return "";
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public void setPickerID(String pickerID) {
        this.pickerID = pickerID;
    }

    /**
     * 从包管理器中更新应用名称
     */
    public void refreshAppNameFromPackageManager(Context context) {
        // appName is left unchanged when no package is set or the lookup returns nothing.
        if (!TextUtils.isEmpty(appPackage)) {
            PackageItemInfo applicationInfo = LauncherAppsCompat.getInstance(context).getApplicationInfo(
                    appPackage, 0, user);
            if (applicationInfo != null) {
                appName = applicationInfo.loadLabel(context.getPackageManager()).toString();
            }
        }
    }

    public boolean supportAuth() {
        // Tests only the lowest bit of flag: flag 3 gives true, flag 2 gives false.
        return (flag & 0x1) == 0x1;
    }

    public String printDetail() {
        return super.printDetail() + ", productId = " +
                productId + ", title = " + mTitle + ", version = " + versionCode + ", flag = " + flag +
                ", resPath = " + resPath + ", configSpanX = " + configSpanX + ", configSpanY = " + configSpanY;
    }

    public long getId() {
        return this.id;
    }

    public int getGadgetId() {
        return this.gadgetId;
    }

    public void setGadgetId(int gadgetId) {
        this.gadgetId = gadgetId;
    }

    public String getResPath() {
        return this.resPath;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getMaMlDownloadUrl() {
        return this.maMlDownloadUrl;
    }

    public void setMaMlDownloadUrl(String maMlDownloadUrl) {
        this.maMlDownloadUrl = maMlDownloadUrl;
    }

    public int getConfigSpanX() {
        return this.configSpanX;
    }

    public void setConfigSpanX(int configSpanX) {
        this.configSpanX = configSpanX;
    }

    public void setConfigSpanY(int configSpanY) {
        this.configSpanY = configSpanY;
    }

    public int getConfigSpanY() {
        return this.configSpanY;
    }

    public void setAddSource(int addSource) {
        this.addSource = addSource;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * Sets the config spans only; spanX/spanY and type are not recomputed here.
     */
    public void setResources(int configSpanX, int configSpanY, String productId,
                             String pickerID, int addSource, int versionCode, String maMlDownloadUrl, int gadgetId) {
        this.configSpanX = configSpanX;
        this.configSpanY = configSpanY;
        this.productId = productId;
        this.pickerID = pickerID;
        this.addSource = addSource;
        this.versionCode = versionCode;
        this.maMlDownloadUrl = maMlDownloadUrl;
        this.gadgetId = gadgetId;
    }

    /**
     * Same as the shorter overload, but also sets the title and the app package.
     */
    public void setResources(int configSpanX, int configSpanY, String productId,
                             String pickerID, int addSource, int versionCode, String maMlDownloadUrl,
                             String title, int gadgetId, String appPackage) {
        this.configSpanX = configSpanX;
        this.configSpanY = configSpanY;
        this.productId = productId;
        this.pickerID = pickerID;
        this.addSource = addSource;
        this.versionCode = versionCode;
        this.maMlDownloadUrl = maMlDownloadUrl;
        setTitle(title);
        this.appPackage = appPackage;
        this.gadgetId = gadgetId;
    }

    public void setCustomEditUri(String uri) {
        customEditUri = uri;
    }

    public void setPermissionInfo(WidgetBackgroundPermissionInfo permissionInfo) {
        this.permissionInfo = permissionInfo;
    }

}
