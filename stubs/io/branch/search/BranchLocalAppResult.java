package io.branch.search;

import android.content.Context;
import android.os.UserHandle;
import android.widget.ImageView;

import java.util.List;

/** Stand-in for the search SDK's local app result (not served): an installed app whose label matched. */
public class BranchLocalAppResult extends BranchBaseAppResult<BranchLocalLinkResult> {
    public BranchLocalAppResult(String label, String packageName, UserHandle user, List<BranchLocalLinkResult> links) {
        super(label, packageName, "", user, SearchType.LOCAL_SEARCH, links);
    }

    public String getName() {
        return appName;
    }

    public void loadIconDrawable(ImageView view) {
        view.setImageDrawable(AppIconProvider.loadAppIcon(packageName, userHandle, view.getContext()));
    }

    /** Starts the app's main activity for its user; false when it can't be started. */
    public boolean open(Context context) {
        return Util.openApp(context, packageName, userHandle);
    }
}
