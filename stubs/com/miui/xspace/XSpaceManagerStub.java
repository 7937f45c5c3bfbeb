package com.miui.xspace;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.UserHandle;
import android.os.storage.StorageVolume;
import com.miui.base.MiuiStubUtil;
import java.io.File;
import java.util.Set;

/** Stand-in for the OS dual-app space stub (not served): with no implementation registered, there is no second space. */
public class XSpaceManagerStub {
    public static XSpaceManagerStub getInstance() {
        return MiuiStubUtil.getInstance(XSpaceManagerStub.class);
    }

    public boolean isXSpaceUserId(int userId) {
        return false;
    }

    public boolean isXSpaceUserHandle(UserHandle user) {
        return false;
    }

    public boolean isUidBelongtoXSpace(int uid) {
        return false;
    }

    public int getXSpaceIconMaskId() {
        return 0;
    }

    public int getXSpaceUserId() {
        return 0;
    }

    public int getXSpaceUserFlag() {
        return 0;
    }

    public boolean belongToCrossXSpaceSecureSettings(int userId, String key) {
        return false;
    }

    public boolean belongToCrossXSpaceSettings(int userId, String key) {
        return false;
    }

    public Set<String> getCrossProfileSettings() {
        return null;
    }

    public Set<String> getCrossXSpaceSecureSettings() {
        return null;
    }

    public boolean isCrossUserIncomingUri(Context context, int userId) {
        return false;
    }

    public boolean isCrossUserService(ServiceInfo sInfo, int userId) {
        return false;
    }

    public boolean canCrossUser(int callingUserId, int userId) {
        return false;
    }

    public StorageVolume hookGetStorageVolume(Context context, File file, StorageVolume volume) {
        return null;
    }

    public boolean isXSpaceMatch(long flags, boolean isApplicationXSpaceInstall, int userId) {
        return false;
    }
}
