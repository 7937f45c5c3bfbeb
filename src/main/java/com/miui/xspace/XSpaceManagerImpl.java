/*
 * Implements the XSpace manager stub, mostly by handing user-id, uid and cross-user checks to
 * XSpaceUserHandle and settings questions to the settings class's cross-profile sets. Only a few
 * methods add their own logic: whether a service start targets the XSpace user, which storage
 * volume a file in another space belongs to, and whether a package query flag matches XSpace. The
 * annotation names the registry manifest class that maps the stub name to this class's provider.
 */
package com.miui.xspace;

import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MiuiSettings;

import com.miui.base.annotations.MiuiStubHead;

import java.io.File;
import java.util.Set;

import miui.securityspace.CrossUserUtils;
import miui.securityspace.XSpaceUserHandle;
import miui.securityspace.XSpaceUtils;

@MiuiStubHead(manifestName = "com.miui.xspace.XSpaceManagerStub$$")
public class XSpaceManagerImpl extends XSpaceManagerStub {
    private static final String TAG = "XSpaceManagerImpl";

    @Override
    public boolean isXSpaceUserId(int userId) {
        return XSpaceUserHandle.isXSpaceUserId(userId);
    }

    @Override
    public boolean isXSpaceUserHandle(UserHandle user) {
        return XSpaceUserHandle.isXSpaceUser(user);
    }

    @Override
    public boolean isUidBelongtoXSpace(int uid) {
        return XSpaceUserHandle.isUidBelongtoXSpace(uid);
    }

    @Override
    public int getXSpaceIconMaskId() {
        return 285737485;
    }

    @Override
    public int getXSpaceUserId() {
        return XSpaceUserHandle.USER_XSPACE;
    }

    @Override
    public int getXSpaceUserFlag() {
        return 8388608;
    }

    /**
     * The delegate takes the key first and the user id second, the reverse of this method's
     * parameters; the next method does the same.
     */
    @Override
    public boolean belongToCrossXSpaceSecureSettings(int userId, String key) {
        //from MiuiSettings
        return MiuiSettings.XSpace.belongToCrossXSpaceSecureSettings(key, userId);
    }

    @Override
    public boolean belongToCrossXSpaceSettings(int userId, String key) {
        //from MiuiSettings
        return MiuiSettings.System.belongToCrossXSpaceSettings(key, userId);
    }

    @Override
    public Set<String> getCrossProfileSettings() {
        return MiuiSettings.CROSS_PROFILE_SETTINGS;
    }

    @Override
    public Set<String> getCrossXSpaceSecureSettings() {
        return MiuiSettings.XSpace.CROSS_PROFILE_SECURE_SETTINGS;
    }

    @Override
    public boolean isCrossUserIncomingUri(Context context, int userId) {
        // True only for a caller in user 0 and a target of the XSpace user; the reverse direction
        // and every other pair give false.
        return context.getUserId() == 0 && userId == XSpaceUserHandle.USER_XSPACE;
    }

    /**
     * Returns false for any non-XSpace user and true for a null service. Otherwise it returns true
     * only when checkPackageStartable throws SecurityException; any other exception or a normal
     * return gives false.
     */
    @Override
    public boolean isCrossUserService(ServiceInfo sInfo, int userId) {
        if (!isXSpaceUserId(userId)) {
            return false;
        }
        if (sInfo == null) {
            return true;
        }
        try {
            AppGlobals.getPackageManager().checkPackageStartable(sInfo.packageName, userId);
        } catch (SecurityException e) {
            return true;
        } catch (Exception ignore) {
        }
        return false;
    }

    @Override
    public boolean canCrossUser(int callingUserId, int userId) {
        return XSpaceUserHandle.canCrossUser(callingUserId, userId);
    }

    @Override
    public StorageVolume hookGetStorageVolume(Context context, File file, StorageVolume volume){
        // A volume already found, or a null file, is returned unchanged, so the lookups below only
        // run to fill in a missing volume.
        if (volume != null || file == null) {
            return volume;
        }
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (XSpaceUtils.isXSpaceExternalPath(file.getAbsolutePath())) {
            volume = StorageManager.getStorageVolume(file, XSpaceUserHandle.USER_XSPACE);
        }
        // If the file is still unresolved and the context runs in the second space, it is looked
        // up under user 0 instead.
        if (volume == null && context.getUserId() == CrossUserUtils.getSecondSpaceId()) {
            // fall back to the volume of user 0
           return StorageManager.getStorageVolume(file, 0);
        }
        return volume;
    }

    @Override
    public boolean isXSpaceMatch(long flags, boolean isApplicationXSpaceInstall, int userId) {
        // Matches only for an XSpace user whose flags have bit 0x400000 set and whose app is not
        // installed in XSpace. For example, flags 0x400001 pass the bit test and flags 0x1 do not.
        boolean flagGetAllMatch = (flags & 0x400000L) != 0L;
        return isXSpaceUserId(userId) && flagGetAllMatch && !isApplicationXSpaceInstall;
    }
}
