package miui.os;

/** Stand-in for the OS user-handle helpers: hands on to android.os.UserHandle. */
public final class UserHandle {

    private UserHandle() {
    }

    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }
}
