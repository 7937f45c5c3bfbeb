package io.branch.search;

import android.os.UserHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the search SDK's app result base (not served): an app and the links found in it. */
public abstract class BranchBaseAppResult<T extends BranchBaseLinkResult> {
    protected final String appName;
    protected final String packageName;
    protected final String appIconUrl;
    protected final UserHandle userHandle;
    protected final SearchType resultType;
    private final List<T> mLinks;

    protected BranchBaseAppResult(String appName, String packageName, String appIconUrl, UserHandle userHandle,
            SearchType resultType, List<T> links) {
        this.appName = appName;
        this.packageName = packageName;
        this.appIconUrl = appIconUrl;
        this.userHandle = userHandle;
        this.resultType = resultType;
        mLinks = Collections.unmodifiableList(new ArrayList<>(links));
        for (T link : mLinks) {
            link.setParent(this);
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public UserHandle getUserHandle() {
        return userHandle;
    }

    public SearchType getResultType() {
        return resultType;
    }

    public List<T> getLinks() {
        return mLinks;
    }
}
