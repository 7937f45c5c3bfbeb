/*
 * Single entry point for folder recommendation ads. On every call it asks
 * PreInstallUtils.isNewPreinstallVersion whether to delegate to InternalPreInstallAdHelperV2 or to
 * the v1 helper. On the v1 path, ConvertUtils turns v2 arguments into v1 types and v1 results back
 * into v2, so callers only ever handle v2 types. The class is a lazily created, process-wide
 * singleton holding one Context.
 */
package com.miui.msa.internal.preinstall.v2;

import android.content.Context;
import android.net.Uri;

import com.miui.msa.utils.ConvertUtils;
import com.miui.msa.utils.PreInstallUtils;
import com.msa.sdk.tool.MLog;

import java.util.List;

public class InternalPreInstallAdHelper {
    private static final String TAG = "v2.InternalPreInstallAdHelper";
    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private static volatile InternalPreInstallAdHelper sInstance = null;
    private Context mContext;

    /**
     * The application context is preferred so the singleton does not keep an Activity alive; the
     * given context is used only when getApplicationContext returns null.
     */
    private InternalPreInstallAdHelper(Context context) {
        this.mContext = context.getApplicationContext();
        if (this.mContext == null) {
            this.mContext = context;
        }
    }

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * racing threads from both creating one. Only the first caller's context is used; later
     * contexts are ignored.
     */
    public static InternalPreInstallAdHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (InternalPreInstallAdHelper.class) {
                if (sInstance == null) {
                    sInstance = new InternalPreInstallAdHelper(context);
                }
            }
        }
        return sInstance;
    }

    public List<FolderRecommendAdInfo> loadFolderRecommendAdInfo(FolderInfo folderInfo) {
        MLog.d(TAG, "loadDesktopRecommendAdInfo");
        // A null folderInfo returns null without consulting either helper.
        if (folderInfo == null) {
            return null;
        }
        if (PreInstallUtils.isNewPreinstallVersion(this.mContext)) {
            return InternalPreInstallAdHelperV2.getInstance(this.mContext).loadFolderRecommendAdInfo(folderInfo);
        }
        // On the v1 path the folder info is converted to v1, loaded, and the resulting list
        // converted back to v2.
        return ConvertUtils.convertRecListFromV1ToV2(com.miui.msa.internal.preinstall.v1.InternalPreInstallAdHelper.getInstance(this.mContext).loadFolderRecommendAdInfo(ConvertUtils.convertFolderInfoFromV2ToV1(folderInfo)));
    }

    public void loadImage(String remoteUrl, final ImageCallback imageCallback) {
        MLog.d(TAG, "loadImage");
        if (PreInstallUtils.isNewPreinstallVersion(this.mContext)) {
            InternalPreInstallAdHelperV2.getInstance(this.mContext).loadImage(remoteUrl, imageCallback);
        } else {
            // The v1 helper takes its own callback type, so an adapter forwards both outcomes to
            // imageCallback. A null imageCallback is tolerated here, and results are simply
            // dropped; the v2 path passes it through unchanged.
            com.miui.msa.internal.preinstall.v1.InternalPreInstallAdHelper.getInstance(this.mContext).loadImage(remoteUrl, new com.miui.msa.internal.preinstall.v1.ImageCallback() {
                public void onImageLoadSuccess(String url, Uri localFile) {
                    ImageCallback callback = imageCallback;
                    if (callback != null) {
                        callback.onImageLoadSuccess(url, localFile);
                    }
                }

                public void onImageLoadFailed(String url) {
                    ImageCallback callback = imageCallback;
                    if (callback != null) {
                        callback.onImageLoadFailed(url);
                    }
                }
            });
        }
    }

    public void handleView(FolderRecommendAdInfo recInfo, int position) {
        MLog.d(TAG, "handleView");
        if (PreInstallUtils.isNewPreinstallVersion(this.mContext)) {
            InternalPreInstallAdHelperV2.getInstance(this.mContext).handleView(recInfo, position);
        } else {
            // Only recInfo needs converting to v1; position is passed unchanged.
            com.miui.msa.internal.preinstall.v1.InternalPreInstallAdHelper.getInstance(this.mContext).handleView(ConvertUtils.convertRecInfoFromV2ToV1(recInfo), position);
        }
    }

    public void handleClick(List<FolderRecommendAdInfo> recList, int position, long clickTime) {
        MLog.d(TAG, "handleClick");
        if (PreInstallUtils.isNewPreinstallVersion(this.mContext)) {
            InternalPreInstallAdHelperV2.getInstance(this.mContext).handleClick(recList, position, clickTime);
        } else {
            com.miui.msa.internal.preinstall.v1.InternalPreInstallAdHelper.getInstance(this.mContext).handleClick(ConvertUtils.convertRecListFromV2ToV1(recList), position, clickTime);
        }
    }

    public void handleDislike(FolderRecommendAdInfo recInfo, int dislikeResultOption) {
        MLog.d(TAG, "handleDislike");
        if (PreInstallUtils.isNewPreinstallVersion(this.mContext)) {
            InternalPreInstallAdHelperV2.getInstance(this.mContext).handleDislike(recInfo, dislikeResultOption);
        } else {
            com.miui.msa.internal.preinstall.v1.InternalPreInstallAdHelper.getInstance(this.mContext).handleDislike(ConvertUtils.convertRecInfoFromV2ToV1(recInfo), dislikeResultOption);
        }
    }

    public CNColudControlInfo getCNColudControl() {
        MLog.d(TAG, "getCNColudControl");
        if (PreInstallUtils.isNewPreinstallVersion(this.mContext)) {
            return InternalPreInstallAdHelperV2.getInstance(this.mContext).getCNColudControl();
        }
        // The v1 control info is converted to the v2 type before it is returned.
        return ConvertUtils.convertCnCloudControlInfoFromV1ToV2(com.miui.msa.internal.preinstall.v1.InternalPreInstallAdHelper.getInstance(this.mContext).getCNColudControl());
    }
}
