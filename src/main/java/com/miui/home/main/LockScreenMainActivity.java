/*
 * Prepares lock screen theme files and then opens the theme tab. On the first launch in the
 * process it shows a full-screen splash image and closes itself when the launcher-started
 * broadcast arrives. If the lock style needs a reset, it runs two tasks, the built-in file setup
 * and a no-op check, and their completions count pendingTasks down to zero before openThemeTab
 * runs; otherwise a single task checks the version and opens the tab itself. The static
 * themeLaunched flag, set by openThemeTab, makes later creations open the tab at once. Built-in
 * files are copied from the app's assets into a staging folder and extracted into the theme root.
 */
package com.miui.home.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.thememanager.activity.ThemeTabActivity;
import com.android.thememanager.util.ResourceApplier;
import com.android.thememanager.util.ThemeResources;
import com.miui.home.R;
import com.miui.home.lockscreen.LockscreenUtils;
import com.miui.home.resourcebrowser.ResourceArchive;
import com.miui.home.resourcebrowser.util.FileUtils;
import com.miui.home.util.LockStyleSettings;
import com.miui.home.util.LockerPaths;
import com.miui.home.util.ShellExecutor;

import java.io.File;
import java.io.InputStream;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.local.LocalResourceParser;
import miui.mihome.resourcebrowser.model.Resource;

public class LockScreenMainActivity extends Activity {
    /**
     * Shared by every instance in the process; once true, onCreate opens the theme tab and
     * finishes without the splash, receiver or tasks.
     */
    private static boolean themeLaunched;

    static {
        themeLaunched = false;
    }

    /**
     * Created in onCreate and passed to the resource applier when the default theme is applied; it
     * stays null on the themeLaunched path.
     */
    private ProgressDialog progressDialog;

    private ImageView launchImage;
    private BroadcastReceiver startedReceiver;
    // number of startup tasks that must finish before the theme tab opens
    private int pendingTasks;

    public LockScreenMainActivity() {
        this.progressDialog = null;
        this.launchImage = null;
        // Built in the constructor so onDestroy can always try to unregister the same instance,
        // even when onCreate never registered it.
        this.startedReceiver = new LauncherStartedReceiver(this);
        // Two because the reset path starts CheckLockerTask and InitThemeFilesTask, each calling
        // onTaskFinished once; the ApplyThemeTask path never touches this count.
        this.pendingTasks = 2;
    }

    /**
     * Does nothing when either argument is null. It creates the parent directories with mode 508,
     * which is octal 0774, writes the stream only if the parent then exists, and applies the same
     * mode to the file; the caller closes the stream.
     */
    private void copyAssetToFile(final InputStream inputStream, final File file) {
        if (inputStream != null && file != null) {
            FileUtils.mkdirsWithPermissions(file.getParentFile(),
                    508, -1, -1);
            if (file.getParentFile().exists()) {
                FileUtils.writeStreamToFile(inputStream, file);
                FileUtils.setPermissions(file.getAbsolutePath(), 508, -1, -1);
            }
        }
    }

    /**
     * Returns false only when an exception is thrown, and true otherwise, including when no asset
     * matches the built-in theme name. It deletes the theme backup directory, stages the matching
     * asset under the theme root's .tmp folder, extracts the staged archive into the theme root
     * and removes the staging folder.
     */
    private boolean copyBuiltInThemeFiles() {
        boolean isCopied = true;
        try {
            final AssetManager assets = this.getAssets();
            final String builtInThemeName = LockerPaths.getBuiltInThemeName();
            final File backupDir = new File(LockerPaths
                    .getThemeBackupDir());
            if (backupDir.exists()) {
                ShellExecutor.execute("rm -r '%s'", LockerPaths
                        .getThemeBackupDir());
            }
            final String stagingDir = LockerPaths.getThemeRootDir() +
                    File.separator + ".tmp";
            final String[] list = assets.list("built_in_theme");
            if (list != null) {
                for (int i = 0; i < list.length; ++i) {
                    final String assetName = list[i];
                    // The asset name is matched case-insensitively, but the staged file takes the
                    // configured name, so the extraction step below finds it at a fixed path.
                    if (assetName.equalsIgnoreCase(builtInThemeName)) {
                        final File stagedFile = new File(stagingDir + File.separator +
                                builtInThemeName);
                        // A file already staged by an earlier run is reused rather than copied
                        // again.
                        if (!stagedFile.exists()) {
                            final InputStream open = assets.open("built_in_theme" +
                                    File.separator + assetName);
                            if (open != null) {
                                this.copyAssetToFile(open, stagedFile);
                                open.close();
                            }
                        }
                    }
                }
            }
            final File stagedFile = new File(stagingDir + File.separator + builtInThemeName);
            if (stagedFile.exists()) {
                ResourceArchive.extract(stagedFile.getAbsolutePath(), LockerPaths
                        .getThemeRootDir());
            }
            // Reached only after the steps above succeed, so an exception earlier leaves the
            // staging folder, and any staged file in it, in place for the next attempt.
            ShellExecutor.execute("rm -r '%s'", stagingDir);
        } catch (Exception ex) {
            Log.e("MiHomeMainActivity", "copyBuiltInThemeFiles failed", ex);
            isCopied = false;
        }
        return isCopied;
    }

    /**
     * Synchronized so the decrement and the zero check cannot interleave; starting from 2, the
     * second call, from whichever task finishes last, opens the theme tab.
     */
    final synchronized void onTaskFinished() {
        --this.pendingTasks;
        if (this.pendingTasks == 0) {
            this.openThemeTab();
        }
    }

    /**
     * Updates the stored version only when it differs from LOCK_STYLE_VERSION and either lies
     * outside 0 to 11 or the built-in files copy without an exception. For example, a differing
     * stored 5 triggers a copy, and a failed copy leaves 5 so the next launch retries; a differing
     * stored -1 or 12 is updated without copying.
     */
    final void checkThemeVersion() {
        final int lockStyleVersion = LockStyleSettings.getLockStyleVersion
                (this);
        if (lockStyleVersion != LockStyleSettings.LOCK_STYLE_VERSION &&
                (lockStyleVersion < 0 || lockStyleVersion > 11 || this.copyBuiltInThemeFiles
                        ())) {
            LockStyleSettings.updateLockStyleVersion
                    (this);
        }
    }

    /**
     * Runs on a task's background thread for the no-reset path, on the UI thread through
     * onTaskFinished, and from onCreate, so the toast is posted with runOnUiThread. It resets the
     * lock style if needed, sets the lockscreen service running state to match the enabled
     * setting, warns when the new home is installed, then starts the theme tab.
     */
    final void openThemeTab() {
        if (LockStyleSettings.needsReset
                (this)) {
            LockStyleSettings.resetLockStyle
                    (this);
        }
        LockscreenUtils.setServiceRunning
                (this, LockscreenUtils.isLockscreenEnabled
                        (this));
        if (LockscreenUtils.isNewHomeInstalled
                (this.getApplicationContext())) {
            this.runOnUiThread
                    (new CannotUseToastRunnable
                            (this));
        }
        final Intent intent = new Intent
                (this, ThemeTabActivity.class);
        intent.putExtra("REQUEST_RESOURCE_TYPE", 4096L);
        this.startActivity(intent);
        // Set only after startActivity returns, so later onCreate calls in this process go
        // straight to the tab.
        LockScreenMainActivity.themeLaunched = true;
    }

    /**
     * Runs on the InitThemeFilesTask background thread. Only after a successful copy does it
     * record the version, apply the default theme when the lock style directory is missing or
     * empty (listFiles gives null for a missing one), and reinstall the lock style. Exceptions are
     * logged and swallowed, so onTaskFinished still runs.
     */
    final void initBuiltInThemeFiles2() {
        Log.i("MiHomeMainActivity", "initBuiltInThemeFiles()");
        try {
            if (this.copyBuiltInThemeFiles()) {
                LockStyleSettings.updateLockStyleVersion
                        (this);
                final File[] listFiles = new File(LockerPaths.getLockStyleDir()).listFiles();
                if (listFiles == null || listFiles.length == 0) {
                    this.applyMiuiDefaultTheme();
                }
                this.installLockStyle();
            }
        } catch (Exception ex) {
            Log.e("MiHomeMainActivity", "initBuiltInThemeFiles failed", ex);
        }
    }

    /**
     * Parses one bundled resource file from the resource directory and applies it with the
     * progress dialog created in onCreate; any failure is logged and ignored.
     */
    private void applyMiuiDefaultTheme() {
        try {
            final ResourceContext initResourceContext = ThemeResources.initResourceContext(new
                    ResourceContext(), this.getIntent(), this);
            final LocalResourceParser parser = new LocalResourceParser(
                    initResourceContext);
            final Resource resource = parser.parseResource
                    (new File(LockerPaths.getResourceDir() + "ed1c4e0a-0ae0-4f33-a37b-5c96833bf09e.mrm"));
            final ResourceApplier applier = new ResourceApplier(this, initResourceContext, resource, -1L, -1L);
            applier.applyResource(resource, -1L, -1L, progressDialog);
        } catch (Exception ex) {
            Log.e("MiHomeMainActivity", "applyMiuiDefaultTheme failed", ex);
        }
    }

    /**
     * Replaces the lock style target directory: it deletes the directory, extracts a bundled
     * archive into a sibling .tmp folder, moves that folder's advance subdirectory into place by
     * rename, then deletes the staging folder.
     */
    private void installLockStyle() {
        final String lockStyleTargetDir = LockerPaths.getLockStyleTargetDir();
        ShellExecutor.execute("rm -r '%s'", lockStyleTargetDir);
        final String stagingDir = lockStyleTargetDir + ".tmp";
        final String lockStyleSourceDir = LockerPaths.getLockStyleSourceDir() + "lockstyle";
        ResourceArchive.extract(lockStyleSourceDir + File.separator + "ae813efd-36b5-4960-8465-3360c310c4e2.mrc", stagingDir);
        new File(stagingDir + File.separator + "advance").renameTo(new File(lockStyleTargetDir));
        ShellExecutor.execute("rm -r '%s'", stagingDir);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Repeat launch in this process: open the tab and leave at once.
        if (LockScreenMainActivity.themeLaunched) {
            this.openThemeTab();
            this.finish();
        } else {
            this.launchImage = new ImageView(this);
            this.launchImage.setBackgroundResource(R.drawable.app_launch_pic);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setContentView(this.launchImage);
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.miui.home.intent.action.launcher.STARTED");
            // Registered only on this path, which is why onDestroy tolerates the unregister call
            // failing.
            this.registerReceiver(this.startedReceiver, intentFilter);
            this.progressDialog = new ProgressDialog(this);
            // Reset path: both tasks report to onTaskFinished, so the tab opens only after both;
            // the return keeps ApplyThemeTask from also running.
            if (LockStyleSettings.needsReset
                    (this)) {
                new CheckLockerTask(this).execute();
                new InitThemeFilesTask(this).execute();
                return;
            }
            // No reset needed: this task opens the tab itself and never calls onTaskFinished.
            new ApplyThemeTask(this).execute();
        }
    }

    @Override
    public void onDestroy() {
        try {
            this.unregisterReceiver(this.startedReceiver);
        } catch (Exception ex) {
            // receiver was not registered
        }
        super.onDestroy();
    }
}
