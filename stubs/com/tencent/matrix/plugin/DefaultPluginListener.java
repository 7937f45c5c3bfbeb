package com.tencent.matrix.plugin;

import android.content.Context;
import android.util.Log;

import com.tencent.matrix.report.Issue;

/** Stand-in for the Matrix plugin listener (not served): logs each reported issue. */
public class DefaultPluginListener {
    private static final String TAG = "Matrix.DefaultPluginListener";

    public DefaultPluginListener(Context context) {
    }

    public void onReportIssue(Issue issue) {
        Log.i(TAG, "report issue content: " + (issue.getContent() == null ? "" : issue.getContent()));
    }
}
