/*
 * Copies an APK bundled in the app's assets to a fixed path, opens the system package installer on
 * it, and adds a home-screen shortcut once the installer returns if the locker package is then
 * installed. onCreate deletes any earlier copy first, so the asset is written again on each
 * launch. If the copy fails, the error is logged and the activity finishes without starting the
 * installer. onActivityResult relies on LockerPackageUtil's package lookup, not on the installer's
 * result code.
 */
package com.miui.home.lockdevice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.resourcebrowser.util.FileUtils;
import com.miui.home.util.LockerPaths;
import com.miui.home.util.ShellExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class InstallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File localApkFile = new File(LockerPaths.getOneKeyLockerPath());
        if (localApkFile.exists()) {
            // Removing the old copy makes the !file.exists() check below pass, so the asset is
            // copied again.
            ShellExecutor.execute("rm -r '%s'", LockerPaths.getOneKeyLockerPath());
        }
        // copy apk
        try {
            AssetManager assetManager = this.getAssets();
            File file = new File(LockerPaths.getOneKeyLockerPath());
            if (!file.exists()) {
                InputStream is = assetManager.open("apps" + File.separator + LockerPaths.getOneKeyLockerApkName());
                if (is != null) {
                    if (file != null) {
                        // The parent directory is created with mode 0774 first, and the copy runs
                        // only if that directory exists afterwards.
                        FileUtils.createDirectory(file.getParentFile(), 0774, -1, -1);
                        if (file.getParentFile().exists()) {
                            if (!FileUtils.copyToFile(is, file)) {
                                throw new IOException("cannot copy " + file);
                            }
                            // Mode 0774 lets other users read the file, so the installer can open
                            // it.
                            FileUtils.setPermissions(file.getAbsolutePath(), 0774, -1, -1);
                        }
                    }
                    is.close();
                }
            }
        } catch (Exception e) {
            Log.e("InstallActivity", "copyAppOneKeyLocker failed", e);
            finish();
            return;
        }

        Uri uri = Uri.fromFile(localApkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Request code 1 is not checked when the result comes back.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so a cancelled or failed install adds no shortcut only because
        // the package lookup returns null.
        if (LockerPackageUtil.getOneKeyLockerInfo(InstallActivity.this) != null) {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            ComponentName component = new ComponentName("com.miui.onekeylocker", "com.miui.onekeylocker.OneKeyLockerActivity");
            shortcut.putExtra("android.intent.extra.shortcut.INTENT", new Intent(Intent.ACTION_MAIN).setComponent(component));
            shortcut.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.one_key_locker_title));
            shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource
                    .fromContext(InstallActivity.this, R.drawable.icon_locker));
            // With duplicate set to false, the launcher should not add a second shortcut if one
            // already exists.
            shortcut.putExtra("duplicate", false);
            sendBroadcast(shortcut);
        }
        finish();
    }
}
