/*
 * Lists locally stored resources of the kind chosen by the apply flags read from the launching
 * intent, and applies what the user picks. The flags decide which footer is added, the cache
 * subpackage given to the adapter, how results from the file, ringtone and image pickers are
 * applied, and which entry is marked as in use each time the screen resumes. browsePath carries
 * the last import folder from one import to the next.
 */
package com.miui.home.thememanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.common.ComponentStore;
import com.miui.home.common.StringResources;
import com.miui.home.lockscreen.LockscreenSettings;
import com.miui.home.resourcebrowser.LocalResourceListActivity;
import com.miui.home.resourcebrowser.ResourceAdapter;
import com.miui.home.resourcebrowser.ResourceUtils;

import java.io.File;

public class LocalThemeResourceListActivity extends LocalResourceListActivity {
    /**
     * Apply flags taken from the intent extra, or -1 when the extra is absent; every override
     * below branches on this value.
     */
    protected long applyFlags;
    /**
     * Folder the import picker opens in; it starts at the external storage root and moves to the
     * folder of the last imported file.
     */
    private String browsePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 0 means no extra menu item, which onCreateOptionsMenu checks before adding one.
     */
    private int getOptionsMenuId() {
        return 0;
    }

    @Override
    protected void addFooterView() {
        super.addFooterView();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = null;
        // Only flags 4096 and 4 get a footer, each with its own layout and click listener; any
        // other value adds nothing beyond the base footer.
        if (this.applyFlags == 4096) {
            footerView = inflater.inflate(R.layout.footer_setting, null);
            footerView.setOnClickListener(new SettingFooterClickListener(this));
        } else if (this.applyFlags == 4) {
            footerView = inflater.inflate(R.layout.footer_picker, null);
            footerView.setOnClickListener(new PickerFooterClickListener(this));
        }
        if (footerView != null) {
            ((LinearLayout) findViewById(R.id.root)).addView(footerView);
        }
    }

    @Override
    protected ResourceAdapter createAdapter() {
        // The subpackage key includes the flags so each resource kind keeps separate adapter data,
        // e.g. flags 2 gives ".local2".
        this.metaData.putString("com.miui.android.resourcebrowser.RESOURCE_SET_SUBPACKAGE", ".local" + this.applyFlags);
        return new LocalThemeAdapter(this, this.metaData);
    }

    @Override
    protected void loadExtras(Bundle extras) {
        super.loadExtras(extras);
        this.applyFlags = extras.getLong("com.android.thememanager.extra_theme_apply_flags", -1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled here unless the screen is in picker mode and data is present, in
        // which case the base class handles them.
        if (!this.metaData.getBoolean("com.miui.android.resourcebrowser.USING_PICKER") || data == null) {
            switch (requestCode) {
                case 2:
                    if (data != null) {
                        // The picked path is stored even when the pick was cancelled, but it is
                        // trimmed to its folder only after an import; e.g. "/sdcard/t/a.mtz" is
                        // imported and leaves "/sdcard/t".
                        this.browsePath = data.getData().getPath();
                        if (resultCode == Activity.RESULT_OK) {
                            ThemeUtils.importTheme(this, this.browsePath);
                            this.browsePath = this.browsePath.substring(0, this.browsePath.lastIndexOf("/"));
                            break;
                        }
                    }
                    break;
                case 3:
                    if (data != null) {
                        // Flag 64 copies the chosen file through applyRingtoneFile and takes its
                        // result; 256, 512 and 1024 set the system default ringtone, notification
                        // and alarm sound and count as success; on success the path is recorded,
                        // and the outcome is shown either way.
                        Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        String filePath = ResourceUtils.getPathFromUri(this, uri);
                        boolean success = true;
                        if (this.applyFlags == 64) {
                            success = ThemeUtils.applyRingtoneFile(this, filePath);
                        } else if (this.applyFlags == 256) {
                            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
                        } else if (this.applyFlags == 512) {
                            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
                        } else if (this.applyFlags == 1024) {
                            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
                        }
                        if (success) {
                            ThemeUtils.saveAppliedPath(this, this.applyFlags, filePath);
                        }
                        ThemeUtils.showApplyResult(this, success);
                        break;
                    }
                    break;
                case 4:
                    // An image picked under request 4 is sent on to cropping under request 5,
                    // whose result handleCropResult consumes.
                    if (resultCode == Activity.RESULT_OK) {
                        startActivityForResult(ThemeUtils.createCropIntent(this, data.getData()), 5);
                        break;
                    }
                    break;
                case 5:
                    ThemeUtils.handleCropResult(this, data, resultCode);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The notice is marked as shown even when its text is empty and no dialog appears, so it
        // is offered at most once.
        if (this.applyFlags == 4096 && ComponentStore.shouldShowUpdateNotice(this)) {
            CharSequence message = StringResources.loadText(this, R.string.new_version_update_content);
            if (!TextUtils.isEmpty(message)) {
                View view = StringResources.createMessageView(this, getString(R.string.new_version_update_title), message.toString(), 0, null, null);
                new AlertDialog.Builder(this).setView(view, 0, 0, 0, 0).setPositiveButton(R.string.button_i_know, null).show();
            }
            ComponentStore.setUpdateNoticeShown(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int id = getOptionsMenuId();
        if (id != 0) {
            // The id doubles as the string resource used for the item title.
            menu.add(0, id, 0, id);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Opens a file picker at browsePath, filtered to zip and mtz files; the choice comes back
        // under request 2.
        if (menuItem.getItemId() == R.string.theme_import) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setData(Uri.fromFile(new File(this.browsePath)));
            intent.putExtra("root_directory", "/");
            intent.putExtra("ext_filter", new String[]{"zip", "mtz"});
            intent.putExtra("ext_file_first", true);
            intent.putExtra("back_to_parent_directory", false);
            startActivityForResult(intent, 2);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In picker mode no entry is marked as in use.
        if (!this.metaData.getBoolean("com.miui.android.resourcebrowser.USING_PICKER")) {
            String currentFile = null;
            // Sound kinds read the system default URI; every other kind reads the saved applied
            // path and falls back to the built-in default theme archive when none is saved.
            if (this.applyFlags == 256) {
                currentFile = ResourceUtils.getPathFromUri(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
            } else if (this.applyFlags == 512) {
                currentFile = ResourceUtils.getPathFromUri(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION));
            } else if (this.applyFlags == 1024) {
                currentFile = ResourceUtils.getPathFromUri(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM));
            } else {
                currentFile = ThemeUtils.getAppliedPath(this, this.applyFlags);
                if (currentFile != null) {
                    // A live wallpaper hides the applied static wallpaper
                    if (ThemeBundleHelper.isModuleFlag(this.applyFlags) && this.applyFlags == 2 && ((WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE)).getWallpaperInfo() != null) {
                        currentFile = null;
                    }
                } else {
                    currentFile = "/system/media/theme/default.mtz";
                }
            }
            // Flags 4096 and 4 mark nothing as current while the lockscreen is turned off.
            if ((this.applyFlags == 4096 || this.applyFlags == 4) && !LockscreenSettings.isLockscreenEnabled(this)) {
                currentFile = null;
            }
            // The adapter is refreshed so the new marking shows at once.
            this.adapter.setCurrentUsingPath(currentFile);
            this.adapter.notifyDataSetChanged();
        }
    }
}
