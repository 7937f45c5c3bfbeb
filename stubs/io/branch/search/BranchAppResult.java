package io.branch.search;

import android.os.Process;

import java.util.List;

/** Stand-in for the search SDK's remote app result (not served). */
public class BranchAppResult extends BranchBaseAppResult<BranchLinkResult> {
    public BranchAppResult(String appName, String packageName, String appIconUrl, List<BranchLinkResult> links) {
        super(appName, packageName, appIconUrl, Process.myUserHandle(), SearchType.REMOTE_SEARCH, links);
    }
}
