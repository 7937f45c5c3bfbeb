/*
 * Turns a file path into a URI for playing it as a ringtone. The path is looked up in the external
 * audio media store by its DATA column, and a plain file URI is used when that gives no match.
 */
package miui.resourcebrowser.util;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import miui.resourcebrowser.ApplicationContextProvider;

/**
 * The URI of a ringtone file: its media store entry when it has one, else the file itself.
 */
public class RingtoneUriHelper {
    private RingtoneUriHelper() {
    }

    public static Uri getRingtoneUri(String path) {
        if (path == null) {
            return null;
        }
        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The first row whose DATA equals the path supplies the id; id 17, for example, gives the
        // audio collection URI with "/17" appended.
        try (Cursor cursor = ApplicationContextProvider.getContext().getContentResolver().query(audio,
                new String[] {MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[] {path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(audio, cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            // A failing query is only logged; like a null cursor or an empty result, it falls
            // through to the file URI.
            e.printStackTrace();
        }
        return Uri.fromFile(new File(path));
    }
}
