/*
 * Shows the app store's home-screen user guide pointing at one desktop icon. The first lambda asks
 * the market SDK whether the guide is needed and for its target package. It then looks for that
 * package's shortcut among the given icons and returns its icon view or null. The second lambda
 * receives that icon and records its screen location and padding in a ViewConfig. It takes a home
 * preview with the icon hidden and exposes the preview file through a FileProvider content URI. It
 * then hands everything to the SDK. If the launcher is gone or has moved, the preview file is
 * deleted and nothing is shown.
 */
package com.miui.home.launcher.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.market.sdk.MarketManager;
import com.market.sdk.homeguide.HomeUserGuideData;
import com.market.sdk.homeguide.ViewConfig;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.io.File;
import java.util.HashSet;

public class MarketUtils {
    public static void startUserGuide(Context context, HashSet<ShortcutInfo> extrasIcons) {
        // The first lambda's return value, the target icon or null, is what the second lambda
        // receives.
        AsyncTaskExecutorHelper.execParallel(v -> {
            ShortcutIcon targetIcon = null;
            BaseLauncher launcher = Application.getLauncher();
            if (launcher != null && launcher.getWorkspace() != null) {
                if (MarketManager.getManager().getAppstoreUserGuide().needShowUserGuide()) {
                    String targetPkg = MarketManager.getManager().getAppstoreUserGuide().getTargetPackageName();
                    // An empty target package ends the lookup with null, so no guide is shown.
                    if (TextUtils.isEmpty(targetPkg)) {
                        return null;
                    }
                    for (ShortcutInfo shortcutInfo : extrasIcons) {
                        // Only itemType 0 entries are checked. The loop stops at the first entry
                        // with the target package even when it is off the default screen or
                        // outside container -100, leaving the result null.
                        if (shortcutInfo.itemType == 0) {
                            if (targetPkg.equals(shortcutInfo.getPackageName())) {
                                if (launcher.getWorkspace().isDefaultScreen(shortcutInfo.screenId) && shortcutInfo.container == -100) {
                                    targetIcon = (ShortcutIcon) shortcutInfo.getBuddyIconView();
                                }
                                break;
                            }
                        }
                    }
                }
            }
            return targetIcon;
        }, shortcutIcon -> {
            // A null icon means no matching shortcut, and nothing further happens.
            if (shortcutIcon != null) {
                //describe the target icon's position and padding
                View animTargetContainerView = shortcutIcon.getAnimTargetContainerView();
                ViewConfig viewConfig = new ViewConfig();
                viewConfig.iconPaddingLeft = animTargetContainerView.getPaddingStart();
                viewConfig.iconPaddingTop = animTargetContainerView.getPaddingTop();
                viewConfig.iconPaddingRight = animTargetContainerView.getPaddingEnd();
                viewConfig.iconPaddingBottom = animTargetContainerView.getPaddingBottom();
                // Fills the ViewConfig's iconLocation array with the container's on-screen
                // position.
                animTargetContainerView.getLocationOnScreen(viewConfig.iconLocation);
                //we should hide the target to avoid it occupy the snapshot
                shortcutIcon.setVisibility(View.GONE);
                final Bitmap snapshot = Utilities.getHomePreview();
                // Restored right after the snapshot, so the icon is visible again whether or not
                // the guide goes ahead.
                shortcutIcon.setVisibility(View.VISIBLE);
                //convert the preview file path to a content uri
                File file = context.getFileStreamPath("home_preview.jpg");
                // The authority is the application's package name plus ".fileprovider".
                Uri imageUri = FileProvider.getUriForFile(Application.getLauncherApplication(), Application.getLauncherApplication().getPackageName() + ".fileprovider", file);

                HomeUserGuideData data = new HomeUserGuideData();
                data.setHomeScreenUri(imageUri);
                data.setLocalFilePath(file.getAbsolutePath());
                data.setViewConfig(viewConfig);

                BaseLauncher baseLauncher = Application.getLauncher();
                // Checked after the snapshot: if the launcher is gone or has moved, the file at
                // the preview path is deleted and the guide is skipped.
                if (baseLauncher == null || baseLauncher.hasMoved()) {
                    file.delete();
                    return;
                }

                Log.i("Launcher.MarketUtils", "start user guide");
                // The lambda passed along reports true when the launcher is gone or has moved,
                // giving the SDK the same test used above.
                MarketManager.getManager().getAppstoreUserGuide().tryShowUserGuide(snapshot, data,
                        () -> {
                            BaseLauncher launcher = Application.getLauncher();
                            return launcher == null || launcher.hasMoved();
                        });
            }
        }, null);
    }
}
