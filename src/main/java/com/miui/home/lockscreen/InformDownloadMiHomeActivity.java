/*
 * Offers to download an app package. If AppDownloadChecker reports the download is already
 * handled, the activity closes at once. Otherwise it shows a yes/no dialog that hands the choice
 * to separate click and cancel listeners.
 */
package com.miui.home.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.miui.home.R;
import com.miui.home.resourcebrowser.download.AppDownloadChecker;
import com.miui.home.config.ResourceConfig;
import com.miui.mihome.common.network.InstallHelper;

import java.io.File;

public class InformDownloadMiHomeActivity extends Activity {
	
	private static final String DOWNLOAD_LINK = "http://apkupdate.example/mihome/mihome2_latest/MiHome2_10611_1_android.apk";
	
	/**
	 * Marks installs as allowed through InstallHelper, then opens the installer on the file at
	 * path. FLAG_ACTIVITY_NEW_TASK lets context be a non-activity context.
	 */
	final void installDownloadedApk(Context context, String path) {
		InstallHelper.setInstallAllowed(context, true);
		File apkFile = new File(path);
		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Context context = this.getApplicationContext();
        ResourceConfig config = ResourceConfig.getInstance(context);
        // A true result skips the dialog entirely.
        if (AppDownloadChecker.checkAndDownload(context, config, DOWNLOAD_LINK)) {
        	finish();
        	return;
        }

        // The dialog uses this activity as its window, while the listeners also get the
        // application context and config.
        new AlertDialog.Builder(this)
                .setTitle(R.string.locker_download_mihome_title)
                .setMessage(R.string.locker_download_mihome_message)
                .setPositiveButton(R.string.button_yes, new DownloadClickListener(this ,config, context))
                .setNegativeButton(R.string.button_no, new FinishClickListener(this))
                .setOnCancelListener(new CancelListener(this))
                .show();
    }

}
