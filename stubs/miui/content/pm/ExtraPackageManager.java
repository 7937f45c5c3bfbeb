package miui.content.pm;

import android.content.Intent;

/** Stand-in for the OS's package helpers: no account service of the maker is here, so no intent is taken over. */
public class ExtraPackageManager {
    private ExtraPackageManager() {
    }

    /** Whether the intent asked for the maker's account type and was handled; never here. */
    public static boolean handleIfContainsXiaomiAccountType(Intent intent) {
        return false;
    }
}
