package miui.securityspace;

import android.os.UserHandle;

/** Stand-in for the OS second-space (XSpace) user helpers: the second space is user 999. */
public final class XSpaceUserHandle {
    public static final int USER_XSPACE = 999;

    private XSpaceUserHandle() {
    }

    public static boolean isXSpaceUserId(int userId) {
        return userId == USER_XSPACE;
    }

    public static boolean isXSpaceUser(UserHandle user) {
        return user != null && isXSpaceUserId(user.getIdentifier());
    }

    public static boolean isUidBelongtoXSpace(int uid) {
        return isXSpaceUserId(UserHandle.getUserId(uid));
    }

    /** The owner and its second space may reach each other; any user may reach itself. */
    public static boolean canCrossUser(int callingUserId, int userId) {
        return callingUserId == userId
                || (callingUserId == UserHandle.USER_SYSTEM && isXSpaceUserId(userId))
                || (isXSpaceUserId(callingUserId) && userId == UserHandle.USER_SYSTEM);
    }
}
