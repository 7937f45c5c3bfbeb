package android.media;

import android.net.Uri;
import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook RingtoneManagerStub: the default does nothing; a registered implementation takes over. */
public class RingtoneManagerStub {

    public static RingtoneManagerStub get() {
        return MiuiStubUtil.getInstance(RingtoneManagerStub.class);
    }

    public String getSettingForType(int type) {
        return null;
    }

    public Uri getCacheForType(int type, int userId) {
        return null;
    }

    public int getDefaultType(Uri defaultRingtoneUri) {
        return 0;
    }

    public Uri getDefaultUri(int type) {
        return null;
    }
}
