/*
 * Maps a sound URI to a predefined vibration effect when the haptic motor property reads linear.
 * get first resolves a settings-provider URI to the URI stored in its value column. getPathByUri
 * then turns the URI into a path, and get compares that path with the key of each key|id entry in
 * a resource array. The first match yields the predefined effect with that id. Otherwise get
 * returns null.
 */
package android.os;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class VibrationEffectStubImpl implements VibrationEffectStub {

    /**
     * Read once at class load, so later changes to the property are not seen.
     */
    private static final boolean SUPPORT_EXT_ID = SystemProperties.get("sys.haptic.motor", "").equals("linear");
    private static final String TAG = "VibrationEffect";
    private String getPathByUri(Context context, Uri uri) {
        if (uri == null) return null;
        // Only internal audio media URIs are queried, with their last path segment used as the row
        // _id. Every other URI, and a lookup with no row, falls through to the URI's string form.
        if (uri.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())) {
            String[] selectionArgs = {uri.getLastPathSegment()};
            ContentResolver cr = context.getContentResolver();
            try (Cursor cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE},
                    "_id=?",
                    selectionArgs,
                    null)) {
                if (cursor.moveToFirst()) {
                    String filePath = cursor.getString(0);
                    String title = cursor.getString(1);
                    Log.i(TAG, "query get audio path " + uri + " , title=" + title + " , filePath=" + filePath);
                    return filePath.replace("/product", "file:///system");
                }
            } catch (Exception e) {
                Log.w(TAG, "fail query media. " + uri, e);
            }
        }
        return uri.toString();
    }
    @Override
    public VibrationEffect get(Object uri, Object context) {
        Uri mediaUri = (Uri) uri;
        Context contexts = (Context) context;
        try {
            // A settings URI is replaced by the URI stored in its value column. Any failure here,
            // including a URI with no authority, is printed and leaves the URI unchanged.
            if (mediaUri.getAuthority().equals("settings")) {
                ContentResolver resolver = contexts.getContentResolver();
                Cursor c = resolver.query(mediaUri, new String[]{"value"}, null, null, null);
                try {
                    if (null != c && c.moveToFirst()) {
                        String val = c.getString(0);
                        mediaUri = Uri.parse(val);
                    }
                } finally {
                    if (null != c) c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        VibrationEffect ret = null;
        if(mediaUri != null && SUPPORT_EXT_ID) {
            String[] mappings = contexts.getResources().getStringArray(R.array.config_predefined_vibration_effect);
            for (String s : mappings) {
                // Entries are split at the first '|', so "k|5" gives key "k" and id 5. Entries
                // without '|' are skipped.
                String[] keyMapStr = s.split("\\|", 2);
                if (keyMapStr.length > 1) {
                    // The path is recomputed for each entry, so an internal media URI is queried
                    // again for each entry until one matches.
                    String mediaPath = getPathByUri(contexts, mediaUri);
                    if (mediaPath.equals(keyMapStr[0])) {
                        ret = VibrationEffect.createPredefined(Integer.parseInt(keyMapStr[1]));
                        break;
                    }
                }
            }
        }
        return ret;
    }
}
