package io.branch.search;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the search SDK's local link result (not served): a link into an installed app, maybe a shortcut. */
public class BranchLocalLinkResult extends BranchBaseLinkResult {
    public static final Parcelable.Creator<BranchLocalLinkResult> CREATOR = new Parcelable.Creator<BranchLocalLinkResult>() {
        @Override
        public BranchLocalLinkResult createFromParcel(Parcel in) {
            try {
                return new BranchLocalLinkResult(in);
            } catch (JSONException e) {
                ErrorLogger.log("BranchLocalLinkResult.createFromParcel", e);
                return null;
            }
        }

        @Override
        public BranchLocalLinkResult[] newArray(int size) {
            return new BranchLocalLinkResult[size];
        }
    };

    /** A shortcut that a local link points at. */
    public static final class ShortcutRef {
        private final UserHandle mUser;
        private final String mId;

        ShortcutRef(UserHandle user, String id) {
            mUser = user;
            mId = id;
        }

        public UserHandle getUser() {
            return mUser;
        }

        public String getId() {
            return mId;
        }
    }

    private final String mShortcutId;

    public BranchLocalLinkResult(JSONObject json, String requestId, int resultId, String appName,
            String packageName, UserHandle user, String shortcutId) {
        super(json, "local_link", requestId, resultId, appName, packageName, SearchType.LOCAL_SEARCH, user, "");
        mShortcutId = shortcutId;
    }

    private BranchLocalLinkResult(Parcel in) throws JSONException {
        super(in);
        mShortcutId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mShortcutId);
    }

    /** The shortcut this link opens, or null when it opens the app itself. */
    public ShortcutRef findShortcut() {
        return mShortcutId == null ? null : new ShortcutRef(userHandle, mShortcutId);
    }

    /** Shows the icon of the app the link opens. */
    public void loadImageDrawable(ImageView view) {
        view.setImageDrawable(AppIconProvider.loadAppIcon(destination_store_id, userHandle, view.getContext()));
    }

    /** Starts the shortcut when the link is one, else opens the app. */
    @Override
    public boolean open(Context context) {
        if (mShortcutId == null) {
            return super.open(context);
        }
        try {
            context.getSystemService(LauncherApps.class).startShortcut(destination_store_id, mShortcutId, null, null, userHandle);
            return true;
        } catch (RuntimeException e) {
            ErrorLogger.log("BranchLocalLinkResult.open", destination_store_id + "::" + mShortcutId, e);
            return false;
        }
    }
}
