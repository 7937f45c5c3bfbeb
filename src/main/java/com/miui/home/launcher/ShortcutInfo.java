package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.data.Checkable;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.icon.CheckedStateChangeReason;
import com.miui.launcher.utils.ToggleManagerUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * An item that launches an intent: an app's activity, a shortcut or a toggle. It keeps the intent,
 * the icon and the icon view that shows it on the home screen.
 */
public class ShortcutInfo extends ItemInfoWithIconAndMessage implements IShortcutInfo, Checkable {
    public static final int ICON_TYPE_RESOURCE = 0;
    public static final int ICON_TYPE_BITMAP = 1;
    private static final Executor ICON_LOADER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public Intent mIntent;
    public int mIconType = ICON_TYPE_RESOURCE;
    private String mIconPackage;
    private View mBuddyIconView;
    private String mMessageText;
    private String mTrackMessage;
    private boolean mIsChecked;
    private boolean mSavedChecked;
    private long mClickTime;
    private int mToggleId = -1;
    private ColorFilter mColorFilter;
    private String mInstallerPackageName;
    private ThirdApplicationConfig mThirdApplicationConfig;

    public ShortcutInfo() {
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    @Override
    public ComponentName getComponentName() {
        return mIntent == null ? null : mIntent.getComponent();
    }

    @Override
    public String getPackageName() {
        if (mIntent == null) {
            return null;
        }
        ComponentName cn = mIntent.getComponent();
        return cn != null ? cn.getPackageName() : mIntent.getPackage();
    }

    @Override
    public String getClassName() {
        ComponentName cn = getComponentName();
        return cn == null ? null : cn.getClassName();
    }

    /** Package and class joined, the key analytics use for the app. */
    public String getPairCompletePackageName() {
        ComponentName cn = getComponentName();
        return cn == null ? getPackageName() : cn.flattenToShortString();
    }

    public boolean isPairIcon() {
        return false;
    }

    public String getExtraPairPackageName() {
        return null;
    }

    public int getExtraPairUserId() {
        return getUserId();
    }

    public String getAppStyle() {
        return isPairIcon() ? "pair" : "single";
    }

    @Override
    public void setContainer(long container) {
        this.container = container;
    }

    @Override
    public void setScreenId(long screenId) {
        this.screenId = screenId;
    }

    @Override
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public boolean isApplication() {
        return itemType == 0;
    }

    /** An app's published shortcut (item type 14). */
    public boolean isDeepShortcut() {
        return itemType == 14;
    }

    /** Same as isApplication; the callers keep the old spelling. */
    public boolean isApplicatoin() {
        return isApplication();
    }

    @Override
    public boolean isApp() {
        return isApplication();
    }

    @Override
    /** Whether this app sits in the Russia pre-install folder. */
    public boolean isInRussia() {
        return com.miui.home.model.core.russia.RussiaPreInstallUtils.isInstalledAndInRussiaFolder(getPackageName());
    }

    public boolean isContactShortcut() {
        return mIntent != null && mIntent.getData() != null
                && "com.android.contacts".equals(mIntent.getData().getAuthority());
    }

    public boolean isInLaptopAllApps() {
        return container == -107L;
    }

    @Override
    public long getClickTime() {
        return mClickTime;
    }

    @Override
    public boolean isToggle() {
        return mToggleId >= 0;
    }

    @Override
    public int getToggleId() {
        return mToggleId;
    }

    @Override
    public int getIconType() {
        return mIconType;
    }

    @Override
    public void setIconType(int iconType) {
        mIconType = iconType;
    }

    public String getIconPackage() {
        return mIconPackage;
    }

    public void setIconPackage(String iconPackage) {
        mIconPackage = iconPackage;
    }

    public ColorFilter getColorFilter() {
        return mColorFilter;
    }

    public void setColorFilter(ColorFilter colorFilter) {
        mColorFilter = colorFilter;
    }

    @Override
    public Drawable getIconDrawable(Context context, Drawable current) {
        Drawable icon = getIconDrawable();
        return icon != null ? icon : current;
    }

    /**
     * Loads the icon off the main thread (the set icon, else the activity's icon from the package
     * manager) and hands it to the consumer on the main thread; the default stands in while none
     * is found.
     */
    public void getIconAsync(Context context, Drawable defaultDrawable, Consumer<Drawable> consumer) {
        Context app = context.getApplicationContext();
        ICON_LOADER.execute(() -> {
            Drawable icon = getIconDrawable(app, null);
            if (icon == null && mIntent != null) {
                try {
                    icon = app.getPackageManager().getActivityIcon(mIntent);
                } catch (PackageManager.NameNotFoundException e) {
                    icon = defaultDrawable;
                }
            }
            final Drawable result = icon != null ? icon : defaultDrawable;
            if (result != null) {
                setIconDrawable(result);
            }
            MAIN.post(() -> consumer.accept(result));
        });
    }

    /** What to do with a loaded icon: put it on the icon view. */
    public Consumer<Drawable> getFillShortcutIconConsumer(BaseLauncher launcher, IShortcutIcon iconView) {
        return drawable -> {
            if (iconView instanceof ShortcutIcon) {
                ((ShortcutIcon) iconView).setIconDrawable(drawable, null);
            }
        };
    }

    public void updateIcon(BaseLauncher launcher) {
        setIconDrawable(null);
        getIconAsync(launcher, null, getFillShortcutIconConsumer(launcher,
                mBuddyIconView instanceof IShortcutIcon ? (IShortcutIcon) mBuddyIconView : null));
    }

    @Override
    public void getIconAsyncProxy(IShortcutInfo shortcutInfo) {
        if (shortcutInfo instanceof ShortcutInfo && Application.getLauncher() != null) {
            ((ShortcutInfo) shortcutInfo).updateIcon(Application.getLauncher());
        }
    }

    @Override
    public String getMessageText() {
        return mMessageText;
    }

    public void setMessage(String messageText) {
        mMessageText = messageText;
    }

    @Override
    public String getInstallerPackageName() {
        if (mInstallerPackageName == null) {
            mInstallerPackageName = readInstallerPackageName(getPackageName());
        }
        return mInstallerPackageName;
    }

    public void setInstallerPackageName(String installerPackageName) {
        mInstallerPackageName = installerPackageName;
    }

    static String readInstallerPackageName(String pkg) {
        if (pkg == null) {
            return null;
        }
        try {
            return Application.getInstance().getPackageManager()
                    .getInstallSourceInfo(pkg).getInstallingPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Reads the app's own hide and uninstall settings for the component's package. */
    public void setApplicationConfig(ComponentName cn) {
        mThirdApplicationConfig = null;
        if (cn == null) {
            return;
        }
        try {
            ApplicationInfo info = Application.getInstance().getPackageManager()
                    .getApplicationInfo(cn.getPackageName(), PackageManager.GET_META_DATA);
            mThirdApplicationConfig = new ThirdApplicationConfig(info, cn.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            mThirdApplicationConfig = null;
        }
    }

    /** The app's own hide and uninstall settings, read from its application info. */
    public ThirdApplicationConfig getThirdApplicationConfig() {
        if (mThirdApplicationConfig == null) {
            setApplicationConfig(getComponentName());
        }
        return mThirdApplicationConfig;
    }

    @Override
    public String getTrackMessage() {
        return mTrackMessage;
    }

    @Override
    public void setTrackMessage(String trackMessage) {
        mTrackMessage = trackMessage;
    }

    @Override
    public void addRuntimeStatusFlags(int flags) {
        runtimeStatusFlags |= flags;
    }

    public String getTitleStr(Context context) {
        CharSequence title = getTitle();
        return title == null ? "" : title.toString();
    }

    @Override
    public boolean handleClick(View view) {
        return false;
    }

    /** Launches the intent; false when there is none or no activity takes it. */
    public boolean handleClick(BaseLauncher launcher, View view) {
        if (mIntent == null) {
            return false;
        }
        mClickTime = System.currentTimeMillis();
        onLaunch();
        try {
            launcher.startActivity(mIntent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }

    public boolean checkCanBeDeleted(Context context) {
        return canBeDeleted(context);
    }

    public boolean canShowBoomAnim(BaseLauncher launcher) {
        return mBuddyIconView != null && mBuddyIconView.isAttachedToWindow();
    }

    @Override
    public View getBuddyIconView() {
        return mBuddyIconView;
    }

    @Override
    public View getBuddyIconView(ViewGroup parent) {
        return mBuddyIconView;
    }

    public ShortcutIcon getBuddyIcon() {
        return mBuddyIconView instanceof ShortcutIcon ? (ShortcutIcon) mBuddyIconView : null;
    }

    public void setBuddyIconView(IShortcutIcon icon, ViewGroup parent) {
        mBuddyIconView = icon instanceof View ? (View) icon : null;
    }

    @Override
    public void setBuddyIconViewProxy(com.miui.home.icon.IShortcutIcon icon, ViewGroup parent) {
        mBuddyIconView = icon instanceof View ? (View) icon : null;
    }

    public void updateBuddyIconView(BaseLauncher launcher) {
        if (mBuddyIconView != null) {
            mBuddyIconView.invalidate();
        }
    }

    @Override
    public void updateBuddyIconViewProxy(BaseLauncher launcher) {
        updateBuddyIconView(launcher);
    }

    public void onRemovedFromLauncher(BaseLauncher launcher) {
        mBuddyIconView = null;
    }

    /** Reads the toggle id from the item's intent and sets the toggle's name and icon. */
    public void loadToggleInfo(Context context) {
        if (mIntent == null) {
            return;
        }
        mToggleId = mIntent.getIntExtra("ToggleId", -1);
        if (mToggleId < 0) {
            return;
        }
        int name = ToggleManagerUtils.getName(mToggleId);
        if (name != 0) {
            setTitle(context.getString(name));
        }
        setIconDrawable(ToggleManager.getImageDrawable(context, mToggleId));
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    public void setIsChecked(boolean isChecked, CheckedStateChangeReason reason) {
        setIsChecked(isChecked);
    }

    @Override
    public void saveCheckedStatus() {
        mSavedChecked = mIsChecked;
    }

    @Override
    public void restoreCheckedStatus() {
        mIsChecked = mSavedChecked;
    }

    @Override
    public void clearSavedCheckedStatus() {
        mSavedChecked = false;
    }

    public void resetCheckBox() {
        mIsChecked = false;
        if (mBuddyIconView instanceof IShortcutIcon) {
            ((IShortcutIcon) mBuddyIconView).resetCheckBox();
        }
    }

    /** The key of the item in the database: its intent and user. */
    public String makeUniqueKey(Intent intent, String user) {
        return (intent == null ? "" : intent.toUri(0)) + "#" + user;
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        CharSequence title = getTitle();
        values.put("title", title == null ? null : title.toString());
        values.put("intent", mIntent == null ? null : mIntent.toUri(0));
        values.put("iconType", mIconType);
        if (!TextUtils.isEmpty(mIconPackage)) {
            values.put("iconPackage", mIconPackage);
        }
    }
}
