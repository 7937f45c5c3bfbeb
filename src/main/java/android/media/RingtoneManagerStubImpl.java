/*
 * Implements the ringtone manager stub by passing each of its four calls unchanged to the matching
 * static method of ExtraRingtoneManager, with no logic of its own.
 */
package android.media;

import android.net.Uri;

import com.miui.base.annotations.MiuiStubHead;

/**
 * Names the manifest class whose collectImplProviders registers this class's provider under
 * "android.media.RingtoneManagerStub".
 */
@MiuiStubHead(manifestName = "android.media.RingtoneManagerStub$$")
public class RingtoneManagerStubImpl extends RingtoneManagerStub {

    @Override
    public String getSettingForType(int type) {
        return ExtraRingtoneManager.getSettingForType(type);
    }

    @Override
    public Uri getCacheForType(int type, int userId) {
        return ExtraRingtoneManager.getCacheForType(type, userId);
    }

    @Override
    public int getDefaultType(Uri defaultRingtoneUri) {
        return ExtraRingtoneManager.getDefaultSoundType(defaultRingtoneUri);
    }

    @Override
    public Uri getDefaultUri(int type) {
        return ExtraRingtoneManager.getDefaultRingtoneUri(type);
    }
}
