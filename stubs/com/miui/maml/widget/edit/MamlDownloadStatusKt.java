package com.miui.maml.widget.edit;

import android.content.Intent;

/** Stand-in for the markup renderer's download status reader (not served): reads the status from a broadcast. */
public final class MamlDownloadStatusKt {
    private MamlDownloadStatusKt() {
    }

    public static MamlDownloadStatus createDownloadStatus(Intent intent) {
        return new MamlDownloadStatus(String.valueOf(intent.getStringExtra("id")), intent.getIntExtra("mamlVersion", 0),
                intent.getIntExtra("state", 0), intent.getIntExtra("progressPercent", 0), intent.getStringExtra("errorMsg"));
    }
}
