/*
 * Startup screen for the theme component. onCreate shows a dialog on an unsupported SDK. A user
 * who has run before and whose stored theme version matches the current one goes straight to
 * ThemeResourceTabActivity. Anyone else sees a full-screen row of five loading dots while
 * ThemeSetupTask runs. The package-level methods copyBuiltInThemes and onLoadingStep copy the
 * bundled themes from the built_in_theme assets to disk, apply the theme at
 * AppBootstrap.getThemeDirectory(), and rebuild the target directory through cleanupTempTheme.
 */
package com.miui.home.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.common.AppBootstrap;
import com.miui.home.common.ComponentStore;
import com.miui.home.common.VersionUtils;
import com.miui.home.lockscreen.LockscreenSettings;
import com.miui.home.resourcebrowser.ResourceUtils;
import com.miui.home.resourcebrowser.util.FileUtils;
import com.miui.home.thememanager.ThemeFileUtils;
import com.miui.home.thememanager.ThemeInfo;
import com.miui.home.thememanager.ThemeResourceTabActivity;
import com.android.thememanager.util.ThemeUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends Activity {
  Handler mHandler = new SetupHandler(this);

  ImageView[] loadingPoints = null;
  int currentPoint = 0;

  /**
   * Created in onCreate only on the supported-SDK path and passed to ThemeInfo.apply; it stays
   * null while the unsupported-SDK dialog shows.
   */
  ProgressDialog progressDialog = null;

  /**
   * Copies only when both arguments are non-null and the parent folder exists after the permission
   * call; the caller keeps ownership of the stream and closes it.
   */
  private void copyStreamToFile(InputStream inputStream, File file) {
    if (inputStream != null && file != null) {
      FileUtils.setDirPermissions(file.getParentFile(), 0774, -1, -1);
      if (file.getParentFile().exists()) {
        FileUtils.copyToFile(inputStream, file);
        FileUtils.setPermissions(file.getAbsolutePath(), 0774, -1, -1);
      }
    }
  }

  /**
   * Builds five dots with a 12 dp gap after each of the first four, so the last dot has no
   * trailing margin; at density 2.0 the gap is (int)(12 * 2.0) = 24 px.
   */
  private void setupLoadingPoints() {
    LinearLayout llRoot = (LinearLayout) findViewById(R.id.loading_root);
    this.loadingPoints = new ImageView[5];
    int margin = (int) (12.0F * getResources().getDisplayMetrics().density);
    for (int i = 0; i < 5; i++) {
      ImageView point = new ImageView(this);
      LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      if (i < 4) {
        param.setMargins(0, 0, margin, 0);
      }
      point.setLayoutParams(param);
      point.setBackgroundResource(R.drawable.loading_point_selector);
      llRoot.addView(point);
      this.loadingPoints[i] = point;
    }
    this.currentPoint = 0;
    this.loadingPoints[currentPoint].setSelected(true);
    mHandler.sendEmptyMessageDelayed(0, 200L);
  }

  private void showUnsupportedSdkDialog() {
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setMessage(R.string.not_support_sdk_version)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.ok, null)
        .create();
    dialog.setOnDismissListener(new DialogDismissListener(this));
    dialog.show();
  }

  /**
   * Starts the theme tab with the apply-flags extra and finishes, so this screen is not left on
   * the back stack.
   */
  final void openThemeTab() {
    if (LockscreenSettings.isLockscreenEnabled(this))
      LockscreenSettings.setLockscreenEnabled(this, true);

    Intent intent = new Intent(this, ThemeResourceTabActivity.class);
    intent.putExtra("com.android.thememanager.extra_theme_apply_flags", 4096L);
    this.startActivity(intent);
    this.finish();
  }

  final void copyBuiltInThemes() {
    this.copyBuiltInThemesFromAssets();
  }

  /**
   * Unlike copyBuiltInThemesFromAssets, this overwrites the built-in theme file even when it
   * already exists. A failure during copy or cleanup is swallowed, and the current-theme check
   * below still runs.
   */
  private void updateBuiltInTheme() {
    Log.i("main", "into updateBuiltInTheme_5_9()");
    try {
      String builtInThemeForMIUI55 = AppBootstrap.getBuiltInThemeName();
      InputStream inputStream = this.getAssets().open("built_in_theme"
                  + File.separator + builtInThemeForMIUI55);
      copyStreamToFile(inputStream, new File(AppBootstrap.getThemeDirectory()));
      inputStream.close();
      cleanupTempTheme();
    } catch (Exception e){
      // fail silently
    }
    // Re-applies only when the current theme path for the same flag value is the built-in theme
    // location, so a theme the user picked stays in place.
    String curTheme = ThemeUtils.getCurrentThemePath(this, 4096L);

    // If the current theme is the built-in, apply it
    if (AppBootstrap.getThemeDirectory().equals(curTheme)) {
      applyTheme();
    }
  }

  /**
   * The asset whose name matches the built-in theme name, ignoring case, goes to the theme
   * directory; every other asset goes to ThemeUtils.themesDir under its own name. Destination
   * files that already exist are kept.
   */
  private void copyBuiltInThemesFromAssets() {
    try {
      AssetManager assets = getAssets();
      String preInstallTheme = AppBootstrap.getBuiltInThemeName();
      String themeFiles[] = assets.list("built_in_theme");
      if (themeFiles != null) {
        for (String themeFile : themeFiles) {
          File destFile;
          if (themeFile.equalsIgnoreCase(preInstallTheme)) {
            // preInstalled theme
            destFile = new File(AppBootstrap.getThemeDirectory());
          } else {
            // local theme
            destFile = new File(ThemeUtils.themesDir + File.separator + themeFile);
          }
          if (!destFile.exists()) {
            InputStream inputStream = assets.open("built_in_theme"
                + File.separator + themeFile);
            if (inputStream != null) {
              copyStreamToFile(inputStream, destFile);
              inputStream.close();
            }
          }
        }
      }
      // Reached only when the listing and every copy succeed; an exception in any copy skips both
      // applying and cleanup.
      applyTheme();
      cleanupTempTheme();
    } catch (Exception e) {
      // silently drop the exception
    }
  }

  private void applyTheme() {
    try{
      ThemeInfo preInstallThemeInfo = ThemeInfo.load(this,
          AppBootstrap.getThemeDirectory(), null, Long.valueOf(0L), Long.valueOf(0L));
      preInstallThemeInfo.apply(true, -1L, progressDialog);
      preInstallThemeInfo.apply(true, -1L);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Deletes the target, copies the theme directory into target + ".tmp" with ["lockscreen"] passed
   * to copyWithExcludes, lifts the temp lockscreen folder's contents to the temp root, then
   * renames temp/advance to target. For target "T" that is "T.tmp", then "T.tmp/advance".
   */
  private void cleanupTempTheme() {

    ArrayList<String> fields = new ArrayList<String>();
    fields.add("lockscreen");

    String target = AppBootstrap.getThemeTargetDir();

    // Deleting the old target first leaves the rename below a free destination.
    ResourceUtils.runCommand("rm -r '%s'", target);

    String temp = target + ".tmp";

    ThemeFileUtils.copyWithExcludes(AppBootstrap.getThemeDirectory(), temp, fields);

    String sourceLockscreen = temp + File.separator + "lockscreen";
    String targetLockscreen = temp;
    ThemeFileUtils.moveContents(sourceLockscreen, targetLockscreen);

    String themeMetadir = temp + "/advance";
    new File(themeMetadir).renameTo(new File(target));

    ResourceUtils.runCommand("rm -r '%s'", temp);
    new File(AppBootstrap.getMarkerFile()).delete();

  }

  // Stored versions below 5 get the built-in theme refreshed
  final void onLoadingStep(int storedVersion, int thisVersion) {
    if (storedVersion < 5) {
      updateBuiltInTheme();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!VersionUtils.isSdkSupported()) {
      showUnsupportedSdkDialog();
    } else {
      this.progressDialog = new ProgressDialog(this);
      boolean firstRun = ComponentStore.isFirstRun(this);
      int thisVersion = VersionUtils.getThemeVersion(this);
      int storedVersion = ComponentStore.getStoredVersion(this);
      // Setup is skipped only when both conditions hold: for example, stored version 4 with
      // current version 5 shows the loading screen even on a later run.
      if ((!firstRun) && (thisVersion == storedVersion)) {
        openThemeTab();
      } else {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        setupLoadingPoints();
        (new ThemeSetupTask(this, firstRun, storedVersion, thisVersion)).execute();
      }
    }

  }

}
