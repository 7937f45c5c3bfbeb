/*
 * Lets the user pick one launcher activity and hands it back to the caller. onCreate queries every
 * ACTION_MAIN/CATEGORY_LAUNCHER activity, sorts them by display label, appends a null entry and
 * shows the list through AppListAdapter. onItemClick indexes the same list by the tapped position
 * and finishes with the result.
 */
package com.miui.home.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miui.home.R;

import java.util.Collections;
import java.util.List;

public class AppPicker extends Activity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private AppListAdapter adapter;
    PackageManager mPackageManager;
    /**
     * Shared by the adapter and onItemClick; a list position maps straight to an index here, so
     * the list must not be reordered after the adapter is set.
     */
    List resolveInfos;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_picker);
        mPackageManager = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveInfos = mPackageManager.queryIntentActivities(mainIntent, 0);
        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(mPackageManager));
        // Appended after sorting, so the null entry is always last and never reaches the label
        // comparator.
        resolveInfos.add(null);
        listView = (ListView) findViewById(R.id.list);
        adapter = new AppListAdapter(this, this, R.layout.app_list_item, resolveInfos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView parent, View v, int position, long id) {
        ResolveInfo info = (ResolveInfo)resolveInfos.get(position);
        Intent res = new Intent();
        if (info != null) {
            res.putExtra("name", info.loadLabel(mPackageManager));
            res.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        // The null entry still finishes with RESULT_OK but with no data intent; any other row
        // returns its label under "name" and an explicit component.
        setResult(RESULT_OK, info != null ? res : null);
        finish();
    }
}
