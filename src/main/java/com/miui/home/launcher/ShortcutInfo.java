package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.data.BigIconPositionInfo;
import com.miui.home.data.Checkable;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.ItemInfoWithIconAndMessage;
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
    /** The icon resource that the shortcut names ("package:type/name"), or null. */
    private String mIconResource;
    protected View mBuddyIcon;
    /** The buddy view when it is a progress-capable icon, else null. */
    protected BaseProgressShortcutIcon mBaseProgressShortcutIconView;
    /** The view group that the icon view was made for. */
    protected ViewGroup mBuddyForParent;
    private String mMessageText;
    private String mTrackMessage;
    private boolean mIsChecked;
    private boolean mSavedChecked;
    private long mClickTime;
    private int mToggleId = -1;
    private ColorFilter mColorFilter;
    private String mInstallerPackageName;
    private ThirdApplicationConfig mThirdApplicationConfig;
    private boolean mScreenIdChangeByResize;
    private boolean mNeedClearDrawable;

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

    /** Takes the named icon resource of the icon package and shows it, when that package has it. */
    public void setIconResource(Context context, String resourceName) {
        mIconResource = resourceName;
        if (TextUtils.isEmpty(resourceName) || TextUtils.isEmpty(mIconPackage)) {
            return;
        }
        try {
            android.content.res.Resources resources = context.getPackageManager().getResourcesForApplication(mIconPackage);
            int id = resources.getIdentifier(resourceName, null, null);
            if (id != 0) {
                setIconDrawable(resources.getDrawable(id, null));
            }
        } catch (PackageManager.NameNotFoundException | android.content.res.Resources.NotFoundException e) {
            // The app's own icon stands in.
        }
    }

    public ColorFilter getColorFilter() {
        return mColorFilter;
    }

    public void setColorFilter(ColorFilter colorFilter) {
        mColorFilter = colorFilter;
    }

    @Override
    public Drawable getIconDrawable(Context context, Drawable current) {
        if (getIconDrawable() == null) {
            IModel.Companion.getInstance().getIconCache().getIcon(this);
        }
        Drawable icon = getIconDrawable();
        return icon != null ? icon : current;
    }

    /** The set icon, else the one the cache loads for the item, else the default. */
    public Drawable getIconDrawable(Context context, com.miui.home.model.api.IIconCache iconCache, Drawable defaultDrawable) {
        if (getIconDrawable() == null && iconCache != null) {
            iconCache.getIcon(this);
        }
        return getIconDrawable(context, defaultDrawable);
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
        if (mIconType != ICON_TYPE_BITMAP) {
            setIconDrawable(null);
            setIconResource(launcher, mIconResource);
        }
        getIconAsync(launcher, null, getFillShortcutIconConsumer(launcher,
                mBuddyIcon instanceof IShortcutIcon ? (IShortcutIcon) mBuddyIcon : null));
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

    private String mMessageBackground;
    private int mMessageIconResId;
    private byte[] mMessageIconTile;

    /**
     * Sets the badge text together with its background, a corner label drawable (0 for none) and
     * an icon tile; nulls mean the plain badge.
     */
    public void setMessage(String messageText, String messageBackground, int messageIconResId, byte[] messageIconTile) {
        mMessageText = messageText;
        mMessageBackground = messageBackground;
        mMessageIconResId = messageIconResId;
        mMessageIconTile = messageIconTile;
    }

    public String getMessageBackground() {
        return mMessageBackground;
    }

    public int getMessageIconResId() {
        return mMessageIconResId;
    }

    public byte[] getMessageIconTile() {
        return mMessageIconTile;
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

    /** Launches the item through the launcher (which counts the launch); false when it has no intent. */
    public boolean handleClick(BaseLauncher launcher, View view) {
        if (mIntent == null) {
            return false;
        }
        mClickTime = System.currentTimeMillis();
        launcher.launch(this, view);
        return true;
    }

    public boolean checkCanBeDeleted(Context context) {
        return canBeDeleted(context);
    }

    public boolean canShowBoomAnim(BaseLauncher launcher) {
        return mBuddyIcon != null && mBuddyIcon.isAttachedToWindow();
    }

    @Override
    public View getBuddyIconView() {
        return mBuddyIcon;
    }

    @Override
    public View getBuddyIconView(ViewGroup parent) {
        return mBuddyIcon;
    }

    public ShortcutIcon getBuddyIcon() {
        return mBuddyIcon instanceof ShortcutIcon ? (ShortcutIcon) mBuddyIcon : null;
    }

    public void setBuddyIconView(IShortcutIcon icon, ViewGroup parent) {
        mBuddyIcon = icon instanceof View ? (View) icon : null;
        mBaseProgressShortcutIconView = icon instanceof BaseProgressShortcutIcon ? (BaseProgressShortcutIcon) icon : null;
        mBuddyForParent = parent;
    }

    @Override
    public void setBuddyIconViewProxy(com.miui.home.icon.IShortcutIcon icon, ViewGroup parent) {
        mBuddyIcon = icon instanceof View ? (View) icon : null;
        mBaseProgressShortcutIconView = icon instanceof BaseProgressShortcutIcon ? (BaseProgressShortcutIcon) icon : null;
        mBuddyForParent = parent;
    }

    /** Shows this item on its icon view: the item is the view's tag, with its title and icon. */
    public void updateBuddyIconView(BaseLauncher launcher) {
        if (mBuddyIcon != null) {
            mBuddyIcon.setTag(this);
            if (mBuddyIcon instanceof ItemIcon) {
                ((ItemIcon) mBuddyIcon).setTitle(mTitle);
            }
            getIconAsync(launcher, null, getFillShortcutIconConsumer(launcher,
                    mBuddyIcon instanceof IShortcutIcon ? (IShortcutIcon) mBuddyIcon : null));
            mBuddyIcon.invalidate();
        }
    }

    @Override
    public void updateBuddyIconViewProxy(BaseLauncher launcher) {
        updateBuddyIconView(launcher);
    }

    public void onRemovedFromLauncher(BaseLauncher launcher) {
        mBuddyIcon = null;
        mBaseProgressShortcutIconView = null;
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
        if (mBuddyIcon instanceof IShortcutIcon) {
            ((IShortcutIcon) mBuddyIcon).resetCheckBox();
        }
    }

    /** The key of the item in the database: its intent and user. */
    public String makeUniqueKey(Intent intent, String user) {
        return (intent == null ? "" : intent.toUri(0)) + "#" + user;
    }

    public boolean isNeedClearDrawable() {
        return mNeedClearDrawable;
    }

    /** Set on a copy of the item that must load an icon of its own instead of sharing the original's drawable. */
    public void setNeedClearDrawable(boolean needClear) {
        mNeedClearDrawable = needClear;
        if (needClear) {
            setIconDrawable(null);
        }
    }

    /** A placed shortcut (item type 1), not an app. */
    public boolean isShortcut() {
        return itemType == 1;
    }

    /** Whether the item carries the new-install marker (item flag 4). */
    public boolean isNewInstalled() {
        return (itemFlags & 4) != 0;
    }

    /** Counts a launch; a launched app loses its new-install marker. */
    public void onLaunch(BaseLauncher launcher) {
        onLaunch();
        if (isNewInstalled()) {
            itemFlags &= ~4;
            launcher.getModel().updateItemInDatabase(launcher, this);
            launcher.removeFromNewInstalledList(this);
            updateBuddyIconView(launcher);
        }
    }

    public void onIconChanged(BaseLauncher launcher) {
        updateIcon(launcher);
    }

    public void setTitleAndUpdateDB(CharSequence title, Context context) {
        setTitle(title);
        Application.getLauncherApplication().getModel().updateItemInDatabase(context, this);
    }

    public void setLabelAndUpdateDB(CharSequence label, Context context) {
        setLabel(label);
        setTitleAndUpdateDB(label, context);
    }

    public void updateScreenIdIfHasDifferent(ShortcutInfo info, long screenId) {
        if (info.screenId != screenId) {
            info.screenId = screenId;
        }
    }

    public boolean isScreenIdChangeByResize() {
        return mScreenIdChangeByResize;
    }

    public void setScreenIdChangeByResize(boolean changed) {
        mScreenIdChangeByResize = changed;
    }

    /** The dock takes an app or shortcut whose icon has not been enlarged over several cells. */
    @Override
    public boolean canAcceptByHotSeats() {
        return spanX == 1 && spanY == 1;
    }

    /** Takes the new place, span and icon type that an icon resize gave it. */
    public void resizeSize(BigIconPositionInfo position) {
        cellX = position.getCellX();
        cellY = position.getCellY();
        spanX = position.getSpanX();
        spanY = position.getSpanY();
        screenId = position.getScreenId();
        mIconType = position.getIconType();
    }

    /** Whether the icon view lies wholly inside the given bounds. */
    public boolean isIconFullyVisible(Rect bounds) {
        ShortcutIcon icon = getBuddyIcon();
        Rect iconBounds = icon == null ? null : icon.getAnimTargetOriginalLocation();
        return bounds != null && iconBounds != null && !iconBounds.isEmpty() && bounds.contains(iconBounds);
    }

    /** Takes the name and icon of an install-shortcut intent that updates this shortcut. */
    public void updateNormalShortcut(BaseLauncher launcher, Intent data) {
        updateShortcutInfo(launcher, data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON),
                data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), null);
    }

    /** Takes the given icon, title and intent (those not null or empty), then saves and redraws the item. */
    public void updateShortcutInfo(BaseLauncher launcher, Bitmap icon, CharSequence title, Intent intent) {
        if (intent != null) {
            mIntent = intent;
        }
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (icon != null) {
            mIconType = ICON_TYPE_BITMAP;
            setIconDrawable(new android.graphics.drawable.BitmapDrawable(launcher.getResources(), icon));
        }
        launcher.getModel().updateItemInDatabase(launcher, this);
        updateBuddyIconView(launcher);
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
        if (!TextUtils.isEmpty(mIconResource)) {
            values.put("iconResource", mIconResource);
        }
        if (mIconType == ICON_TYPE_BITMAP && getIconDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
            writeBitmap(values, ((android.graphics.drawable.BitmapDrawable) getIconDrawable()).getBitmap());
        }
    }
}
