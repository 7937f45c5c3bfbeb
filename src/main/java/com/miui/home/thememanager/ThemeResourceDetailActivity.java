/*
 * Shows a theme resource's details and applies it: the whole theme, a chosen subset of its
 * components, or an image. applyFlags is shared state that picks the branch in nearly every
 * method, and moduleFlags is read from the metadata or the archive. initViews needs getResource()
 * to return the loaded resource, then builds either the component grid or the selectable title.
 * apply turns the grid selection or the title's selected state into flags through
 * resolveApplyFlags. The lifecycle and busy/idle callbacks turn input on the grid and title off or
 * back on.
 */
package com.miui.home.thememanager;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.resourcebrowser.OnlineHelper;
import com.miui.home.resourcebrowser.Resource;
import com.miui.home.resourcebrowser.ResourceDetailActivity;
import miui.resourcebrowser.util.ResourceHelper;

import java.io.File;
import java.util.zip.ZipFile;

public class ThemeResourceDetailActivity extends ResourceDetailActivity {
    /**
     * Stays -1 when the intent extra is absent, and that value alone switches on grid mode;
     * loadResource overwrites it with 4096.
     */
    private long applyFlags;
    private GridView componentGrid;
    /**
     * Module bits of the archive, used to build the grid and to decide whether the selectable
     * title appears; 0 when they cannot be read.
     */
    private long moduleFlags;
    private TextView titleView;

    // Applies the image directly when it fits the screen, otherwise starts a crop first.
    private void applyImageFile(String path) {
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        // Each bound allows 10% slack: on a 1080-wide screen, images up to 1188 pixels wide are
        // applied without cropping.
        int maxHeight = (int) (defaultDisplay.getHeight() * 1.1f);
        if (options.outWidth <= (int) (width * 1.1f) && options.outHeight <= maxHeight) {
            ThemeUtils.showApplyResult(this, ThemeUtils.applyImage(this, this.resourcePath, null));
        } else {
            // Request code 0 is matched in onActivityResult, which routes the crop result to
            // ThemeUtils.onCropResult.
            ThemeUtils.startCropImage(this, Uri.fromFile(new File(this.resourcePath)), 0);
        }
    }

    private boolean hasUserSelection() {
        // False whenever there is no grid, which is every mode except applyFlags == -1.
        return this.componentGrid == null ? false : ((ComponentAdapter) this.componentGrid.getAdapter()).hasUserSelection();
    }

    private void setupComponentGrid() {
        // The grid only exists in the -1 mode; the other methods check componentGrid for null to
        // tell the modes apart.
        if (this.applyFlags == -1) {
            this.componentGrid = (GridView) findViewById(R.id.componentGrid);
            // The adapter gets whether the file exists on disk, and updateTitle uses the same test
            // to pick the title text.
            this.componentGrid.setAdapter(new ComponentAdapter(this, this.moduleFlags, new File(this.resourcePath).exists(), getResource().getComponents()));
            this.componentGrid.setEnabled(false);
            this.componentGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            this.componentGrid.setNumColumns(3);
            this.componentGrid.setVisibility(View.VISIBLE);
            updateGridHeight();
            updateTitle();
        }
    }

    private void updateGridHeight() {
        if (this.componentGrid != null) {
            int lineHeight = ((ComponentAdapter) this.componentGrid.getAdapter()).getLineHeight();
            ViewGroup.LayoutParams layoutParams = this.componentGrid.getLayoutParams();
            // Ceiling division by the three columns: 7 items give (7 + 2) / 3 = 3 rows, so the
            // height is three line heights.
            layoutParams.height = lineHeight * ((((this.componentGrid.getCount() + 3) - 1) / 3) + 0);
            this.componentGrid.setLayoutParams(layoutParams);
        }
    }

    final void updateTitle() {
        this.titleView = (TextView) findViewById(R.id.componenttitle);
        if (this.applyFlags == -1) {
            // In this branch componentGrid must already be set by setupComponentGrid, or
            // getAdapter fails with a null reference.
            int count = ThemeUtils.countComponents(((ComponentAdapter) this.componentGrid.getAdapter()).getSelectedFlags());
            if (new File(this.resourcePath).exists()) {
                this.titleView.setText(getString(R.string.component_select_title, new Object[]{Integer.valueOf(count)}));
            } else {
                this.titleView.setText(getString(R.string.component_include_title, new Object[]{Integer.valueOf(count)}));
            }
        } else if (this.applyFlags != 4096 || (this.moduleFlags & 4) == 0) {
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setText(R.string.component_screen_title);
            this.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.componet_check_state, 0, 0, 0);
            this.titleView.setPadding(0, 0, 0, 0);
            this.titleView.setSelected(true);
            this.titleView.setOnClickListener(new ScreenTitleClickListener(this));
            this.titleView.setVisibility(View.VISIBLE);
        }
    }

    private long resolveApplyFlags() {
        if (this.componentGrid == null) {
            // Without a grid, a selected title under flag 4096 adds bit 4: 4096 | 4 = 4100.
            return this.applyFlags != 4096 || !this.titleView.isSelected() ? this.applyFlags : 4100;
        } else {
            ComponentAdapter componentAdapter = (ComponentAdapter) this.componentGrid.getAdapter();
            // When every component is chosen, the original applyFlags is kept instead of the union
            // of the individual flags.
            return componentAdapter.isAllSelected() ? this.applyFlags : componentAdapter.getSelectedFlags();
        }
    }

    private void setGridClickable(boolean clickable) {
        if (this.componentGrid != null) {
            ((ComponentAdapter) this.componentGrid.getAdapter()).setClickable(clickable);
        }
    }

    private void setTitleEnabled(boolean enabled) {
        // The title only takes input in the 4096 mode; it is looked up lazily because this can run
        // before updateTitle.
        if (this.applyFlags == 4096) {
            if (this.titleView == null) {
                this.titleView = (TextView) findViewById(R.id.componenttitle);
            }
            this.titleView.setEnabled(enabled);
        }
    }

    @Override
    protected String toNewHomePath(String path) {
        if (path == null || !path.endsWith(".mtz")) {
            return path;
        }
        // Splits at the last '.', so "a.mtz" becomes "a_new_home.mtz"; any path not ending in .mtz
        // is returned unchanged.
        int lastIndexOf = path.lastIndexOf(46);
        return path.substring(0, lastIndexOf) + "_new_home" + path.substring(lastIndexOf);
    }

    @Override
    protected Bundle prepareBundle(Bundle bundle, String kind) {
        // Theme extras are added first, so the base class sees them when it prepares the bundle.
        return super.prepareBundle(ThemeBundleHelper.addThemeExtras(bundle, kind, this), kind);
    }

    @Override
    protected void readIntentExtras(Bundle bundle) {
        super.readIntentExtras(bundle);
        this.applyFlags = this.extras.getLong("com.android.thememanager.extra_theme_apply_flags", -1);
    }

    @Override
    protected Resource loadResource() {
        Resource resource = null;
        this.resourcePath = ResourceHelper.resolvePath(getIntent().getData().getPath());
        // Forces flag 4096 whatever the intent gave, and writes it back to the extras below only
        // when the theme has a matching component bit.
        this.applyFlags = 4096;
        ThemeInfo info = ThemeInfo.load(this, this.resourcePath, null, Long.valueOf(this.applyFlags), Long.valueOf(0));
        if (!(info == null || (info.componentFlags & this.applyFlags) == 0)) {
            this.extras.putLong("com.android.thememanager.extra_theme_apply_flags", this.applyFlags);
            Resource loaded = new Resource();
            loaded.setMetadata(info.toMetadata());
            resource = loaded;
        }
        // A null return means the resource could not be shown, and the user sees a toast.
        if (resource == null) {
            Toast.makeText(this, R.string.resource_fail_to_show, Toast.LENGTH_SHORT).show();
        }
        return resource;
    }

    @Override
    protected boolean initViews() {
        boolean initViews = super.initViews();
        if (ThemeBundleHelper.hasResolution(this.applyFlags)) {
            findViewById(R.id.resolution).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.resourceresolution)).setText(getResource().getMetadata().getString("resolution"));
        }
        try {
            // Any failure, such as a missing or non-numeric "modules" value or an unreadable
            // archive, leaves moduleFlags at 0.
            this.moduleFlags = Long.parseLong(getResource().getMetadata().getString("modules"));
            if (this.moduleFlags == 0) {
                // A zero value in the metadata falls back to the module bits read from the archive
                // itself.
                this.moduleFlags = ThemeUtils.readModuleFlags(new ZipFile(new File(this.resourcePath)));
            }
        } catch (Exception e) {
            this.moduleFlags = 0;
        }
        setupComponentGrid();
        updateTitle();
        return initViews;
    }

    @Override
    protected void apply() {
        boolean failed;
        boolean userSelection;
        if (this.applyFlags == 2) {
            // Flag value 2 always counts as a failure and shows the failed result.
            failed = true;
        } else if (this.applyFlags == 4) {
            applyImageFile(this.resourcePath);
            failed = false;
        } else {
            userSelection = hasUserSelection();
            long flags = resolveApplyFlags();
            if (ThemeUtils.countComponents(flags) <= 0) {
                // Selecting nothing shows a dialog and returns early, so no result is shown and no
                // online request is sent.
                new AlertDialog.Builder(this).setMessage(R.string.apply_theme_no_select_message).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, null).show().setOnDismissListener(new ApplyDismissListener(this));
                return;
            }
            // Loaded with zero flags, unlike loadResource; the chosen flags are passed separately
            // to applyTheme.
            ThemeInfo info = ThemeInfo.load(this, this.resourcePath, null, Long.valueOf(0), Long.valueOf(0));
            if (info != null) {
                failed = false;
                ThemeUtils.applyTheme(userSelection, flags, null, info);
            } else {
                failed = true;
            }
        }
        if (failed) {
            ThemeUtils.showApplyResult(this, false);
        }
        // Sent on every path that gets past the empty-selection check, including failures.
        OnlineHelper.sendRequest("r=xmXshare/apply&xid=%s&aid=%s", getResourceId(), this);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        setGridClickable(false);
        setTitleEnabled(false);
    }

    @Override
    protected void onPaused() {
        super.onPaused();
        setGridClickable(false);
        setTitleEnabled(false);
    }

    @Override
    protected void onStopped() {
        super.onStopped();
        setGridClickable(false);
        setTitleEnabled(false);
    }

    @Override
    protected void setBusy(boolean z) {
        super.setBusy(z);
        // Being busy disables input whatever z is; setIdle below turns it back on.
        setGridClickable(false);
        setTitleEnabled(false);
    }

    @Override
    protected void setIdle(boolean z) {
        super.setIdle(z);
        setGridClickable(true);
        setTitleEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {
            ThemeUtils.onCropResult(this, intent, resultCode);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the title so the selected-component count is current after returning to the
        // screen.
        updateTitle();
    }
}
