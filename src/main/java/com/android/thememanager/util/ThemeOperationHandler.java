/*
 * Extends the resource browser's operation handler with theme-specific behaviour. Imports go
 * through the handler from ThemeImportHandler.getInstance(). Applying goes through
 * ThemeApplyHelper, using the parameters stored by setApplyParameters. Two activity request codes
 * are routed to ActivityResultHelper. Cancelling a download, sharing and applying each build a
 * small map of tracking values (theme id, title, applied modules, entry) from the current resource
 * around the call to the base class. setApplyParameters has to be called before onApply, because
 * both the apply call and the tracking step read that object.
 */
package com.android.thememanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.thememanager.ThemeConstants;
import com.android.thememanager.importing.ThemeImportHandler;

import java.util.HashMap;
import java.util.Map;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.util.ResourceImportHandler;
import miui.resourcebrowser.view.ResourceOperationHandler;
import miui.resourcebrowser.view.ResourceOperationView;

/**
 * Resource operation handler for theme resources.
 */
public class ThemeOperationHandler extends ResourceOperationHandler implements ThemeConstants {
    /**
     * Apply options passed as they are to ThemeApplyHelper; their applyFlags are also recorded as
     * the apply_modules value. Null until setApplyParameters is called.
     */
    private ThemeApplyParameters applyParameters;

    /*
     * // **************************TrackEvents**************************
     */
    /**
     * Builds tracking data with the given value as theme_id<br/>
     * @param targetName the value recorded as theme_id.
     */
    private void trackThemeId(String targetName) {
        // Skipped when no resource is bound, so sharing with no current resource builds nothing.
        if (this.resource != null) {
            new HashMap<String, Object>().put("theme_id", ThemeHelper.toTrackValue(targetName));
        }
    }

    /**
     * Builds the tracking data for an applied theme<br/>
     */
    private void reportApplyResult() {
        Map<String, Object> applyThemeDict = new HashMap<String, Object>();
        String themeId = ThemeHelper.getThemeId(this.resource);
        String themeName = this.resource.getTitle();
        // Concatenation with the empty string turns the flags value into text; this reads
        // applyParameters, so it must be non-null here.
        String applyModules = "" + this.applyParameters.applyFlags;
        // The entry is looked up from the resource code of the current resource context, not from
        // the resource itself.
        String entry = "" + ResourceTypeUtils.getApplyEntry(this.resourceContext.getResourceCode());
        applyThemeDict.put("theme_id", ThemeHelper.toTrackValue(themeId));
        applyThemeDict.put("theme_name", ThemeHelper.toTrackValue(themeName));
        applyThemeDict.put("apply_modules", ThemeHelper.toTrackValue(applyModules));
        applyThemeDict.put("apply_entry", ThemeHelper.toTrackValue(entry));
    }

    /**
     * Builds the tracking data for the selected theme<br/>
     */
    private void reportThemeSelected() {
        // Guards against a cancel with no bound resource; without it this.resource.getTitle()
        // would throw.
        if (this.resource != null) {
            Map<String, Object> themeSelectDict = new HashMap<String, Object>();
            String themeId = ThemeHelper.getThemeId(this.resource);
            String themeName = this.resource.getTitle();
            themeSelectDict.put("theme_id", ThemeHelper.toTrackValue(themeId));
            themeSelectDict.put("theme_name", ThemeHelper.toTrackValue(themeName));
        }
    }

    /*
     * // **************************Override Event Handlers**************************
     */
    @Override
    public void onDownloadCancel() {
        // Builds the selection data first, then lets the base class finish the cancel.
        this.reportThemeSelected();
        super.onDownloadCancel();
    }

    /*
     * // **************************Life Cycle**************************
     */
    public ThemeOperationHandler(Context context, ResourceContext resourceContext, ResourceOperationView itemOperationView) {
        super(context, resourceContext, itemOperationView);
    }

    /*
     * // **************************Public Methods**************************
     */

    public void setApplyParameters(ThemeApplyParameters applyParameters) {
        this.applyParameters = applyParameters;
    }

    /**
     * Records the theme id before the base class handles the operation<br/>
     */
    @Override
    public void onShare(String type, String browserUrl) {
        // The browser URL passed in is the value recorded as theme_id, before the base class
        // performs the share.
        this.trackThemeId(browserUrl);
        super.onShare(type, browserUrl);
    }

    /*
     * // **************************Overridden hooks**************************
     */
    @Override
    protected ResourceImportHandler createImportHandler() {
        // Imports for theme resources use the handler obtained from
        // ThemeImportHandler.getInstance().
        return ThemeImportHandler.getInstance();
    }

    @Override
    public void onApply() {
        // Nothing happens, not even tracking, when canApply() is false. mContext is cast to
        // Activity, so this handler must be constructed with an Activity context when apply is
        // used.
        if (this.canApply()) {
            ThemeApplyHelper.apply((Activity) mContext, this.resourceContext,
                    this.resource, this.applyParameters);
            // Tracking is built only after ThemeApplyHelper.apply returns normally.
            this.reportApplyResult();
        }
    }

    /*
     * // **************************Activity Callbacks**************************
     */

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Request codes 28673 and 28674 are handled only by ActivityResultHelper and never reach
        // the base class, and the result Intent is not passed to the helper; every other code goes
        // to the superclass with its data.
        switch (reqCode) {
            case 28673:
            case 28674:
                ActivityResultHelper.handleResult(mContext, reqCode, resultCode);
                break;
            default:
                super.onActivityResult(reqCode, resultCode, data);
                break;
        }
    }
}
