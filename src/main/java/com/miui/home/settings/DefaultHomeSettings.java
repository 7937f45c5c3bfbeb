/*
 * Shows a single-choice list of home-screen activities and lets the user make one of them the
 * default launcher. onCreate queries the activities that handle the HOME intent and trims that
 * list. It then hands the list, with the currently resolved home activity, to the inner adapter,
 * which sorts rows by label and checks the row matching that current entry. A click on a different
 * row goes through setPreferredApplication, which either opens an alert instead or changes the
 * default home and updates the adapter's current entry. isSame is the shared equality test for
 * both the click guard and the check state.
 */
package com.miui.home.settings;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.miui.home.R;
import com.miui.home.launcher.common.StorageContextGetter;
import com.miui.home.launcher.common.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import miui.os.Build;

public class DefaultHomeSettings extends ListActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources and services of this activity come from the context returned by
        // StorageContextGetter rather than from newBase directly.
        super.attachBaseContext(StorageContextGetter.getContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = getListView();
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Reuses the existing params when they already carry margins; otherwise the width and
        // height are copied into new margin params so the top and bottom margins can be set.
        ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : new ViewGroup.MarginLayoutParams(layoutParams);
        marginLayoutParams.topMargin = 0;
        marginLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.miuix_preference_item_padding_bottom);
        listView.setLayoutParams(marginLayoutParams);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.defalut_launcher_title);
        }

        PackageManager pm = getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN, null);
        home.addCategory(Intent.CATEGORY_HOME);

        // MATCH_ALL asks the platform not to filter the HOME results it would otherwise filter.
        List<ResolveInfo> apps = pm.queryIntentActivities(home, PackageManager.MATCH_ALL);
        if (apps != null) {
            int len = apps.size();
            if (len > 0) {
                ResolveInfo firstResolveInfo = apps.get(0);
                // Keeps only the leading run of entries whose priority and isDefault match the
                // first entry. At the first mismatch the inner loop deletes from i to the end,
                // leaving len equal to i, so the outer loop stops. Example: priorities 5, 5, 0, 5
                // keep only the first two entries, even though the fourth matches.
                for (int i = 1; i < len; i++) {
                    ResolveInfo resolveInfo = apps.get(i);
                    if (firstResolveInfo.priority != resolveInfo.priority ||
                            firstResolveInfo.isDefault != resolveInfo.isDefault) {
                        while (i < len) {
                            apps.remove(i);
                            len--;
                        }
                    }
                }
            }
        }
        // Flag 0 resolves the single activity the system would launch for HOME now; the adapter
        // compares each row against it to place the check mark.
        ResolveInfo currentResolveInfo = pm.resolveActivity(home, 0);
        setListAdapter(new ResolveListAdapter(this, apps, currentResolveInfo));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ResolveListAdapter resolveListAdapter = (ResolveListAdapter) getListAdapter();
        ResolveInfo resolveInfo = resolveListAdapter.getItem(position);
        // Clicking the row that is already current does nothing, so the default home is left as it
        // is.
        if (resolveInfo != null && (!isSame(resolveInfo, resolveListAdapter.getCurrent()))) {
            setPreferredApplication(resolveInfo);
        }
    }

    /**
     * Asks a content provider for a mode and a package list. Returns true when the mode equals the
     * package's membership flag, so mode 1 flags listed packages and mode 0 flags unlisted ones.
     * Example: mode 0 with the package absent gives 0 == 0, so true. Any exception, including one
     * from a null bundle, yields false.
     */
    private boolean shouldBlockThirdDesktop(String toCheckPkgName) {
        int enableMode = 1;
        int packageInListEmMode = 0;
        try {
            Bundle bundle = this.getContentResolver().call(
                    Uri.parse("content://com.miui.sec.THIRD_DESKTOP"),
                    "getModeAndList",
                    null,
                    null);
            // A missing mode key defaults to 1, so then only listed packages give true.
            enableMode = bundle.getInt("mode", 1);
            ArrayList<String> pkgList = bundle.getStringArrayList("list");
            if (pkgList != null && pkgList.contains(toCheckPkgName)) {
                packageInListEmMode = 1;
            }
        } catch (Exception e) {
            Log.e("DefaultHomeSettings", "get third desktop provider exception!", e);
            return false;
        }
        if (enableMode == packageInListEmMode) {
            return true;
        }
        return false;
    }

    private void setPreferredApplication(ResolveInfo resolveInfo) {
        // Applies only on non-international builds: a flagged choice opens an alert activity in
        // another package and leaves the default home and the check mark unchanged.
        if (!Build.IS_INTERNATIONAL_BUILD && shouldBlockThirdDesktop(resolveInfo.activityInfo.packageName)) {
            Intent intent = new Intent();
            intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.activity.ThirdDesktopAlertActivity");
            startActivity(intent);
            return;
        }
        // The previous home package is read before the change and passed along with the chosen
        // component.
        String oldHomePkg = Utilities.getDefaultHomePackageName(this);
        Utilities.changeDefaultHome(getApplicationContext(), oldHomePkg, new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        ResolveListAdapter listAdapter = (ResolveListAdapter) getListAdapter();
        // The current entry must be updated before notifyDataSetChanged so the redraw moves the
        // check mark to the chosen row.
        listAdapter.setCurrent(resolveInfo);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Matches two entries by activity class name and process name. A null on either side gives
     * false, so no row is checked when no current home resolved.
     */
    static boolean isSame(ResolveInfo r1, ResolveInfo r2) {
        return r1 != null && r2 != null
                && Objects.equals(r1.activityInfo.name, r2.activityInfo.name)
                && Objects.equals(r1.activityInfo.processName, r2.activityInfo.processName);
    }

    /**
     * Adapter over the trimmed candidates. It holds the current home entry that decides which row
     * is checked, and after construction only setCurrent changes it.
     */
    private class ResolveListAdapter extends BaseAdapter {
        private final List<ResolveInfo> mResolveInfos;
        private ResolveInfo mCurrentResolveInfo;
        private final PackageManager mPackgeManager;
        private final LayoutInflater mLayoutInflater;

        public ResolveListAdapter(Context context, List<ResolveInfo> resolveInfos, ResolveInfo currentResolveInfo) {
            mPackgeManager = context.getPackageManager();
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mCurrentResolveInfo = currentResolveInfo;
            // Sorts the caller's list in place by display label; a list of one or zero entries has
            // nothing to order.
            if (resolveInfos.size() > 1) {
                Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(mPackgeManager));
            }
            mResolveInfos = resolveInfos;
        }

        @Override
        public int getCount() {
            return mResolveInfos.size();
        }

        @Override
        public ResolveInfo getItem(int position) {
            return mResolveInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; every field below is reset for each position
            // so nothing carries over from an earlier row.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.preferred_application_list_item, parent, false);
            }
            ResolveInfo resolveInfo = getItem(position);
            CheckedTextView radioButton = convertView.findViewById(R.id.radioButton);
            radioButton.setChecked(DefaultHomeSettings.isSame(resolveInfo, mCurrentResolveInfo));
            ImageView iconView = convertView.findViewById(R.id.icon);
            iconView.setImageDrawable(resolveInfo.activityInfo.loadIcon(mPackgeManager));
            CheckedTextView checkedTextView = convertView.findViewById(R.id.name);
            checkedTextView.setText(resolveInfo.activityInfo.applicationInfo.loadLabel(mPackgeManager));
            // The label's checked state mirrors the radio button so both agree on the current
            // home.
            checkedTextView.setChecked(radioButton.isChecked());
            ImageView ImageView = convertView.findViewById(R.id.right_arrow);
            ImageView.setVisibility(View.GONE);
            return convertView;
        }

        public ResolveInfo getCurrent() {
            return mCurrentResolveInfo;
        }

        public void setCurrent(ResolveInfo resolveInfo) {
            mCurrentResolveInfo = resolveInfo;
        }
    }

    @Override
    public void onBackPressed() {
        // Utilities.startSettingActivityIfNeed runs before the default back handling.
        Utilities.startSettingActivityIfNeed(this);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The multi-window check runs both on resume and on each mode change, so either path
        // applies the same state.
        Utilities.checkMultiWindowState(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Utilities.checkMultiWindowState(this);
    }
}
