package com.miui.home.launcher.gadget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.model.api.ItemInfo;

import java.io.File;

/**
 * A gadget with settings: a tap opens its edit view, the chosen settings come back through
 * updateConfig, and the gadget's theme zip is kept per item by its {@link BackupManager}.
 */
public abstract class ConfigableGadget extends Gadget implements View.OnClickListener {
    /** Follows the gadget type of the item info set as tag. */
    protected BackupManager mBackupManager = new BackupManager(-1);

    public ConfigableGadget(Context context) {
        super(context);
        setOnClickListener(this);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (tag instanceof GadgetInfo) {
            mBackupManager = new BackupManager(((GadgetInfo) tag).getGadgetId());
        }
    }

    /** Applies settings that the gadget's settings screen returned. */
    public abstract void updateConfig(Bundle data);

    /** The view that edits this gadget's settings, or null when it has none. */
    public abstract View getEditView();

    @Override
    public void onClick(View view) {
        View editView = getEditView();
        if (editView != null) {
            editView.setVisibility(View.VISIBLE);
        }
    }

    /** The database id of this gadget's item; -1 before it is placed. */
    public long getItemId() {
        Object tag = getTag();
        return tag instanceof ItemInfo ? ((ItemInfo) tag).id : -1;
    }

    /** The key under which this item's settings and cached files are kept. */
    protected String getPrefKey() {
        return "gadget_config_" + mBackupManager.getSizeDescript() + "_" + getItemId();
    }

    /** The item's settings as JSON, or null when none were saved. */
    protected String loadConfig() {
        return PreferenceUtils.getString(getContext(), getPrefKey(), null);
    }

    protected void saveConfig(String config) {
        PreferenceUtils.putString(getContext(), getPrefKey(), config);
    }

    @Override
    public void onDeleted() {
        PreferenceUtils.putString(getContext(), getPrefKey(), null);
        new File(mBackupManager.getBackupPath(getContext(), getItemId())).delete();
    }

    /** Where the theme zip of each gadget item of one type is kept, and where the theme provides it. */
    public static class BackupManager {
        private final int mGadgetType;

        public BackupManager(int gadgetType) {
            mGadgetType = gadgetType;
        }

        /** The size of this gadget type in cells, e.g. "2x4". */
        public String getSizeDescript() {
            switch (mGadgetType) {
                case GadgetFactory.ID_PHOTO_FRAME_2X2:
                    return "2x2";
                case GadgetFactory.ID_PHOTO_FRAME_2X4:
                case 6:
                    return "2x4";
                case GadgetFactory.ID_PHOTO_FRAME_4X4:
                    return "4x4";
                case 8:
                    return "3x4";
                default:
                    return "type" + mGadgetType;
            }
        }

        public String getBackupDir(Context context) {
            return context.getDir("gadget_backup", Context.MODE_PRIVATE).getAbsolutePath();
        }

        public String getBackupNamePrefix() {
            return "gadget_" + getSizeDescript() + "_";
        }

        public String getBackupPath(Context context, long itemId) {
            return new File(getBackupDir(context), getBackupNamePrefix() + itemId).getAbsolutePath();
        }

        /** The gadget file that the current theme provides for this size. */
        public String getPathInTheme() {
            return "/data/system/theme/gadget_" + getSizeDescript();
        }

        /** The gadget file of the system's default theme, used when the item has no backup. */
        public String getSystemGadgetTheme() {
            return "/system/media/theme/default/gadget_" + getSizeDescript();
        }
    }
}
