/*
 * Adds a header row to the default-home chooser that opens a market link for a particular launcher
 * package. After the parent builds the candidate list, onCreate replaces the content view and
 * undateView binds the header. CheckToRemoveHeadLine drops the header when the caller's candidate
 * intent already resolves to either of two launcher packages. Otherwise the header gets a title,
 * an icon and a click that opens the market link. An analytics event records whether the header
 * was shown.
 */
package com.miui.home.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.common.StorageContextGetter;

import java.util.List;

import miui.content.res.IconCustomizer;

public class DefaultHomeWithJeejenSettings extends DefaultHomeSettings{

    LinearLayout mContainer;
    LinearLayout mHeadLine;
    ImageView mIcon;
    CheckedTextView mTitle; 

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(StorageContextGetter.getContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the parent's list adapter already exists when this layout
        // replaces the content view.
        setContentView(R.layout.select_launcher_preferred_settings);
        undateView();
    }

    private void undateView(){
        // Views can only be found after setContentView. mContainer must be set before
        // CheckToRemoveHeadLine runs, because that method removes the header from it.
        mContainer = findViewById(R.id.container);
        mHeadLine = findViewById(R.id.head);

        boolean shouldRemove = CheckToRemoveHeadLine();

        if(!shouldRemove){
            mHeadLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is tracked before the market activity starts.
                    Intent intent = new Intent(Intent.ACTION_VIEW); 
                    Uri uri = Uri.parse("market://details?id=com.jeejen.family&ref=com.miui.home_setting&back=true");
                    intent.setData(uri);
                    AnalyticalDataCollector.trackClickJeejenHeadline();
                    startActivity(intent);
                }
            });
            mTitle = (CheckedTextView)findViewById(R.id.name);
            mTitle.setText(getResources().getString(R.string.title_jeejen));
            mIcon = (ImageView)findViewById(R.id.icon);
            // The icon is built from a bundled drawable passed through IconCustomizer.
            mIcon.setImageDrawable(IconCustomizer.generateIconStyleDrawable(getResources().getDrawable(R.drawable.icon_jeejen_launcher),true));
            AnalyticalDataCollector.trackShowDefaultLauncherSetting(true);
        }else{
            AnalyticalDataCollector.trackShowDefaultLauncherSetting(false);
        }
    }

    // Removes the headline when a Jeejen launcher is among the candidates
    private boolean CheckToRemoveHeadLine(){
        // The candidate intent comes from an extra on the launching intent; when that extra is
        // absent no query runs and the header stays.
        Intent intent = getIntent().getParcelableExtra("preferred_app_intent");
        if (intent != null) {
            PackageManager pm = getPackageManager();
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            if(apps != null){
                // Stops at the first result from either of the two checked packages, removing the
                // header from its parent before returning true.
                for (ResolveInfo info : apps) {
                     if(info.activityInfo.packageName.equals("com.jeejen.family")){
                        mContainer.removeView(mHeadLine);
                        return true;
                     }else if(info.activityInfo.packageName.equals("com.jeejen.family.miui")){
                        mContainer.removeView(mHeadLine);
                        return true;
                     }
                }
            }
        }
        return false;
    }
}
