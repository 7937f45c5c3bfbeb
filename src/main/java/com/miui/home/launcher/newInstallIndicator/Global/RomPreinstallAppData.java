/*
 * Holds one row from the provider's appdata table: the app component, a container name and whether
 * a new-install dot should show. build maps the columns package, className, folderId and dot, and
 * rejects rows without a package. The container name decides isInFolder and gives the folder title
 * key the controller uses to find the folder id. The short component name is matched against
 * stored intent strings.
 */
package com.miui.home.launcher.newInstallIndicator.Global;

import android.content.ComponentName;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * ROM预装应用信息, ROM预装应用的图标右上角需要展示新安装的气泡，注意需要更新桌面图标的位置
 */
public class RomPreinstallAppData {
    // 所在容器名称，只有recommendFolder和gameFolder表示在桌面文件夹中
    private String mContainer = "default";
    // 预装应用的componentName
    private ComponentName mComponentName;
    // 是否显示新安装气泡
    private boolean mIsShowNewInstallIndicator;

    /**
     * A null container keeps "default", which counts as not in a folder.
     */
    public RomPreinstallAppData(String packageName, String className, String container, boolean isShowNewInstallIndicator) {
        mComponentName = new ComponentName(packageName, className);
        if (container != null) {
            mContainer = container;
        }
        mIsShowNewInstallIndicator = isShowNewInstallIndicator;
    }

    /**
     * Returns null for an empty package. An empty class name is replaced by a placeholder so the
     * ComponentName still gets a non-empty class. The dot flag is true only when the column equals
     * 1.
     */
    public static RomPreinstallAppData build(Cursor c) {
        String packageName = c.getString(c.getColumnIndex("package"));
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String className = c.getString(c.getColumnIndex("className"));
        if (TextUtils.isEmpty(className)) {
            className = "emptyClassName";
        }
        String container = c.getString(c.getColumnIndex("folderId"));
        boolean isShowIndicator = c.getInt(c.getColumnIndex("dot")) == 1;
        return new RomPreinstallAppData(packageName, className, container, isShowIndicator);
    }

    public String getContainer() {
        return mContainer;
    }

    /**
     * 类似com.google.android.launcher/com.android.launcher2.Launcher的格式
     */
    public String getShortComponentName() {
        // Uri.encode escapes every character except '/' and the unreserved set, so a class name
        // such as ".Main$Inner" appears as ".Main%24Inner" and must appear that way in the stored
        // intent to match.
        return Uri.encode(mComponentName.flattenToShortString(), "/");
    }

    public String getPackageName() {
        return mComponentName.getPackageName();
    }

    public String getClassName() {
        return mComponentName.getClassName();
    }

    public boolean isShowNewInstallIndicator() {
        return mIsShowNewInstallIndicator;
    }

    public String getFoldeTitle() {
        // Returns null for any container other than the two folder names. The controller calls
        // this only after isInFolder is true.
        switch (mContainer) {
            case "recommendFolder":
                return "com.miui.home:string/default_folder_title_recommend";
            case "gameFolder":
                return "com.miui.home:string/default_folder_title_game";
            default:
                return null;
        }
    }

    public boolean isInFolder() {
        // Must list the same names as getFoldeTitle, or a folder entry would look up a null title.
        return "recommendFolder".equals(mContainer) || "gameFolder".equals(mContainer);
    }

    @Override
    public String toString() {
        return "{packageName=" + mComponentName.getPackageName()
                + ", className=" + mComponentName.getClassName()
                + ", container=" + mContainer
                + ", isShowIndicator=" + this.mIsShowNewInstallIndicator + "}";
    }
}
