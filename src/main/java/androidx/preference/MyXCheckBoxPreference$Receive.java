package androidx.preference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.home.launcher.LauncherKeys;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.StringDecoder;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsKeys;

/**
 * Runs the receiver target only when the incoming action equals a string decoded from
 * ENCODED_STRINGS.
 */
public class MyXCheckBoxPreference$Receive extends BroadcastReceiver {
    private static final short[] ENCODED_STRINGS = {401, 389, 466, 405, 402, 392, 409, 402, 392, 466, 413, 415, 392, 405, 403, 402, 466, 430, 441, 431, 424, 445, 430, 424, 419, 445, 428, 428};
    final MyXCheckBoxPreference preference;

    MyXCheckBoxPreference$Receive(MyXCheckBoxPreference preference) {
        this.preference = preference;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = RecentsSettingsHelper.getIntentAction(intent);
        short[] encoded = getEncodedStrings();
        // The decode key and the start and step values passed below all come from runtime lookups
        // masked with fixed constants.
        int key = toIntValue(LauncherKeys.getTagThirteen()) ^ 0x1abbd5;
        if (LauncherCommonUtils.matches(action, decryptString(encoded, toIntValue(RecentsKeys.getStartKey()) ^ 0x1aaf44, toIntValue(RecentsKeys.getStepKey()) ^ 0x1ab6d8, key))) {
            LauncherCommonUtils.handle(RecentsKeys.getReceiverTarget());
        }
    }

    public static String decryptString(Object strencode, int nostart, int pineapplestep, int nuzzle) {
        // Yields null unless runtimeCheck is zero or negative, so no action matches in that case.
        if (StringDecoder.runtimeCheck() <= 0) {
            return StringDecoder.decode((short[]) strencode, nostart, pineapplestep, nuzzle);
        }
        return null;
    }

    public static short[] getEncodedStrings() {
        // With compat level 0 or less there is no table to decode.
        if (LauncherKeys.getCompatLevel() > 0) {
            return ENCODED_STRINGS;
        }
        return null;
    }

    public static int toIntValue(Object value) {
        // Falls back to 0 when compat level is 0 or less.
        if (LauncherKeys.getCompatLevel() > 0) {
            return RecentsKeys.toInt(value);
        }
        return 0;
    }
}
