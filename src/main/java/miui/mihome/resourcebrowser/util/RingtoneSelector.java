package miui.mihome.resourcebrowser.util;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import java.io.File;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourceDataModel;

/**
 * The answer of the ringtone picker: the ringtone last tapped in a list (or none, for silence)
 * goes back to the screen that asked for one.
 */
public class RingtoneSelector {
    /** The ringtone last tapped in a ringtone list. */
    static Resource selectedRingtone;

    final Activity mActivity;
    private final ResourceContext mResourceContext;

    public RingtoneSelector(Activity activity, ResourceContext resourceContext) {
        mActivity = activity;
        mResourceContext = resourceContext;
    }

    public static void setSelectedRingtone(Resource resource) {
        selectedRingtone = resource;
    }

    /** Returns the tapped ringtone; with none tapped, says so. */
    public View.OnClickListener getSelectListener() {
        return new SelectRingtoneClickListener(this);
    }

    /** Returns silence. */
    public View.OnClickListener getClearListener() {
        return new ClearSelectionClickListener(this);
    }

    /** Hands the ringtone (null for none) back to the caller and closes the picker. */
    void select(Resource resource) {
        Intent intent = new Intent();
        Uri uri = null;
        if (resource != null) {
            String path = new ResourceDataModel(resource, mResourceContext).getContentPath();
            intent.putExtra("RESPONSE_PICKED_RESOURCE", path);
            uri = path == null ? null : Uri.fromFile(new File(path));
        }
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
        intent.putExtra("RESPONSE_TRACK_ID", mResourceContext.getTrackId());
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }
}
