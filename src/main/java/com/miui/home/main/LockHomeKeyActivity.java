/*
 * Lets the user choose which home app the lockscreen hands off to, and launches that home on
 * request. Activities answering ACTION_MAIN with CATEGORY_HOME become HomeEntry rows, and the
 * lockscreen's own component is kept as lockerHomeEntry and left out of the spinner. onResume
 * reloads the entries, the system's preferred home and the stored current home into shared fields,
 * then refreshes the spinner and buttons from them. The static methods let other code launch the
 * stored home without an instance. The start_user_pref_home extra makes this activity do that
 * launch itself and finish.
 */
package com.miui.home.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.miui.home.R;
import com.miui.home.common.ComponentStore;
import com.miui.home.lockscreen.LockscreenActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LockHomeKeyActivity extends Activity {

    private Button clearHomeButton;
    private ImageView clearHomeCheck;
    private Handler mHandler = new Handler();
    private HomeEntry lockerHomeEntry;
    /**
     * Includes the lockscreen's own entry, because loadHomeEntries filters nothing out; the size
     * checks against 2 count it.
     */
    private ArrayList homeEntries;
    private Button selectDefaultButton;
    /**
     * The system's preferred home among homeEntries, or null when no preferred activity matches
     * any entry.
     */
    HomeEntry preferredHomeEntry;
    HomeEntry currentHomeEntry;
    private PackageManager packageManager;
    private Button setHomeButton;
    private ImageView setHomeCheck;
    boolean fromUserPref;
    ArrayAdapter homeSpinnerAdapter;
    Spinner homeSpinner;

    public static boolean launchPreferredHome(Context context) {
        return startPreferredHome(context, null);
    }

    private static ComponentName getLockscreenComponent(Context context) {
        return new ComponentName(context.getPackageName(), LockscreenActivity.class.getName());
    }

    /**
     * Passing a null package to getPreferredActivities collects preferred components from all
     * packages. The method returns true if any of them is this app's lockscreen activity.
     */
    public static boolean isLockscreenPreferredHome(Context context) {
        PackageManager pm = context.getPackageManager();
        List preferredActivities = new ArrayList();
        List<ComponentName> activities = new ArrayList<>();
        pm.getPreferredActivities(preferredActivities, activities, null);
        ComponentName me = getLockscreenComponent(context);
        for (ComponentName activity : activities) {
            if (me.equals(activity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the preferred components in the order the system returns them and gives the first
     * HomeEntry whose component equals one of them. It returns null when none match, including
     * when the user has set no default home.
     */
    private HomeEntry findPreferredEntry(ArrayList homes) {
        PackageManager pm = this.packageManager;
        List preferredActivities = new ArrayList();
        List<ComponentName> activities = new ArrayList<>();
        pm.getPreferredActivities(preferredActivities, activities, null);
        for (ComponentName activity : activities) {
            Iterator it = homes.iterator();
            while (it.hasNext()) {
                HomeEntry home = (HomeEntry) it.next();
                if (home.componentName.equals(activity)) {
                    return home;
                }
            }
        }
        return null;
    }

    /**
     * Iterates from the end so that remove(i) never shifts an index still to be visited. An entry
     * is dropped when its activity class name equals any string in filter. The result is a new
     * ArrayList copy of the sorted list.
     */
    private ArrayList queryHomeActivities(Intent intent, ArrayList filter) {
        PackageManager pm = this.packageManager;
        List resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (filter != null) {
            int i = resolveInfoList.size() - 1;
            while (i >= 0) {
                ResolveInfo info = (ResolveInfo) resolveInfoList.get(i);
                Iterator it = filter.iterator();
                while (it.hasNext()) {
                    if (((String) it.next()).equals(info.activityInfo.name)) {
                        resolveInfoList.remove(i);
                        break;
                    }
                }
                i--;
            }
        }
        if (resolveInfoList.size() > 0) {
            Collections.sort(resolveInfoList, new LabelComparator(pm));
        }
        return new ArrayList(resolveInfoList);
    }

    /**
     * Refuses to launch when the stored component has an empty package or class name, or when it
     * is the lockscreen activity itself, so the lockscreen is never launched as its own home. Any
     * exception from startActivity is reported as false.
     */
    public static boolean startPreferredHome(Context context, Intent extraIntent) {
        ComponentName component = ComponentStore.getCurrentHome(context).componentName;
        if (TextUtils.isEmpty(component.getPackageName())
                || TextUtils.isEmpty(component.getClassName())
                || LockscreenActivity.class.getName().equals(component.getClassName())) {
            return false;
        }
        Intent intent = homeIntent(extraIntent);
        intent.setComponent(component);
        try {
            context.startActivity(intent);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adapter position 0 is always the placeholder with an empty component, so real entries start
     * at 1. For example, with entries [HomeA, lockscreen] and HomeA current, the adapter holds
     * [placeholder, HomeA] and selectPos is 1.
     */
    private void updateHomeSpinner() {
        this.homeEntries = loadHomeEntries();
        this.preferredHomeEntry = findPreferredEntry(this.homeEntries);
        this.currentHomeEntry = ComponentStore.getCurrentHome(this);
        this.homeSpinnerAdapter.clear();
        this.homeSpinnerAdapter.add(new HomeEntry(new ComponentName("", ""), getString(R.string.lockhome_samsung_select_home_unselect_title)));
        ArrayAdapter adapter = this.homeSpinnerAdapter;
        int selectPos = -1;
        Iterator it = this.homeEntries.iterator();
        while (it.hasNext()) {
            HomeEntry entry = (HomeEntry) it.next();
            if (!entry.matches(this.lockerHomeEntry)) {
                adapter.add(entry);
                if (entry.matches(this.currentHomeEntry)) {
                    // count - 1 is the position of the entry just added.
                    selectPos = this.homeSpinnerAdapter.getCount() - 1;
                }
            }
        }
        if (selectPos < 0) {
            // With no match and exactly two entries, position 1 is the only non-lockscreen home
            // when the lockscreen is one of the two. Otherwise the placeholder stays selected.
            selectPos = this.homeEntries.size() == 2 ? 1 : 0;
        }
        this.homeSpinner.setSelection(selectPos);
    }

    private void updateClearHomeButton() {
        // 4 and 0 are View.INVISIBLE and View.VISIBLE. The check is hidden only when some other
        // app is the preferred home, and shown when there is none.
        this.clearHomeButton.setEnabled(this.preferredHomeEntry != null);
        this.clearHomeCheck.setVisibility((this.preferredHomeEntry != null && !this.preferredHomeEntry.matches(this.lockerHomeEntry)) ? 4 : 0);
    }

    private void updateSetHomeButton() {
        // Setting a home is offered only while no preferred home exists. The check shows only when
        // the lockscreen itself is the preferred home.
        this.setHomeButton.setEnabled(this.preferredHomeEntry == null);
        ImageView imageView = this.setHomeCheck;
        int i = this.lockerHomeEntry.matches(this.preferredHomeEntry) ? 0 : 4;
        imageView.setVisibility(i);
    }

    final void updateSelectDefaultButton() {
        this.selectDefaultButton.setText(this.currentHomeEntry.label);
        // Enabled only with more than two home entries, the lockscreen's own included.
        this.selectDefaultButton.setEnabled(this.homeEntries.size() > 2);
    }

    private ArrayList loadHomeEntries() {
        // The empty filter keeps every home activity, and each label is loaded once into its
        // HomeEntry.
        ArrayList resolveList = queryHomeActivities(createHomeIntent(), new ArrayList());
        ArrayList entries = new ArrayList();
        Iterator it = resolveList.iterator();
        while (it.hasNext()) {
            ResolveInfo info = (ResolveInfo) it.next();
            ActivityInfo activityInfo = info.activityInfo;
            entries.add(new HomeEntry(new ComponentName(activityInfo.packageName, activityInfo.name), info.loadLabel(this.packageManager).toString()));
        }
        return entries;
    }

    static Intent createHomeIntent() {
        return homeIntent(null);
    }

    /**
     * Returns true only after launching home and finishing; onCreate then skips building the
     * layout. With exactly two entries, the one that is not the lockscreen is stored as preferred
     * first, so the single alternative is used without asking. If the launch fails, the runnable
     * is posted to run after the current callback returns, and false is returned.
     */
    private boolean handleStartIntent(Intent intent) {
        this.fromUserPref = intent.getBooleanExtra("start_user_pref_home", false);
        if (this.fromUserPref) {
            ArrayList entries = loadHomeEntries();
            if (entries.size() == 2) {
                HomeEntry entry = (HomeEntry) entries.get(0);
                HomeEntry home = entry.matches(this.lockerHomeEntry) ? (HomeEntry) entries.get(1) : entry;
                ComponentStore.setPreferredHome(this, home);
            }
            if (launchPreferredHome(this)) {
                finish();
                return true;
            }
            this.mHandler.post(new DeferredStartRunnable(this));
        }
        return false;
    }

    /**
     * Changes and returns the caller's intent when one is given, so its extras and flags survive
     * while the action and home categories are set.
     */
    private static Intent homeIntent(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_HOME);
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.packageManager = getPackageManager();
        // Must be set before handleStartIntent, which compares the loaded entries against it.
        this.lockerHomeEntry = new HomeEntry(getLockscreenComponent(this), "MiLocker");
        // When handleStartIntent has already finished the activity, no views are set up. Finishing
        // inside onCreate also skips onResume, so the update methods never touch the missing
        // views.
        if (!handleStartIntent(getIntent())) {
            setContentView(R.layout.lock_home_page);
            this.clearHomeButton = (Button) findViewById(R.id.clearHomeBtn);
            this.clearHomeButton.setOnClickListener(new ClearHomeClickListener(this));
            this.clearHomeCheck = (ImageView) findViewById(R.id.clearHomeCheck);
            this.setHomeButton = (Button) findViewById(R.id.setHomeBtn);
            this.setHomeButton.setOnClickListener(new SetHomeClickListener(this));
            this.setHomeCheck = (ImageView) findViewById(R.id.setHomeCheck);
            this.selectDefaultButton = (Button) findViewById(R.id.selectDefaultHome);
            this.selectDefaultButton.setOnClickListener(new SelectDefaultClickListener(this));
            this.homeSpinner = (Spinner) findViewById(R.id.spinner);
            this.homeSpinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
            this.homeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.homeSpinner.setAdapter(this.homeSpinnerAdapter);
            this.homeSpinner.setPromptId(R.string.lockhome_samsung_spinner_select_home_title);
            this.homeSpinner.setOnItemSelectedListener(new HomeItemSelectedListener(this));
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The return value is ignored here, because the layout already exists from onCreate.
        handleStartIntent(intent);
    }

    protected void onResume() {
        super.onResume();
        // updateHomeSpinner runs first because it fills preferredHomeEntry, currentHomeEntry and
        // homeEntries, which the three button updates read.
        updateHomeSpinner();
        updateClearHomeButton();
        updateSetHomeButton();
        updateSelectDefaultButton();
    }
}
