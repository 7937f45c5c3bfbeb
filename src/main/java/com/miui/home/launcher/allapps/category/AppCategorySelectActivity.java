/*
 * Hosts one fragment that edits a single app category, whose integer id must arrive as the
 * "key_category" extra; startActivityForResult builds that intent from a calling fragment.
 * onCreate is routed through SafeModeAspect: it packs its arguments into a closure, and when the
 * aspect runs it, onCreate_aroundBody0 applies the theme, inflates the layout and adds the
 * fragment. The fragment reports back through the listener callbacks, where delete and save
 * enqueue model update tasks, raise the result to RESULT_OK when something changed, and finish.
 * The result starts as RESULT_CANCELED, so leaving without changes reports nothing.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.home.app.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.BaseAppCompatActivity;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.model.CategoryAppsUpdateTask;
import com.miui.home.launcher.model.CategoryNameUpdateTask;
import com.miui.home.launcher.model.CategoryRemoveTask;
import com.miui.home.model.api.IModel;
import com.miui.home.safemode.SafeModeAspect;

import java.util.Collection;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.LayoutUiModeHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AppCategorySelectActivity extends BaseAppCompatActivity implements AppCategorySelectFragment.AppCategorySelectListener {
    /**
     * Static join-point description, filled once by the static initializer and reused for every
     * onCreate join point.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    /**
     * Set by setupFragment; onBackPressed and onResume go through it.
     */
    private AppCategorySelectFragment mFragment;

    static {
        ajc$preClinit();
    }

    // join point describing onCreate for the safe mode aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("AppCategorySelectActivity.java", AppCategorySelectActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate",
                        "com.miui.home.launcher.allapps.category.AppCategorySelectActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 44);
    }

    /**
     * The result returns to the given fragment under requestCode. The category must not be -1,
     * because onCreate treats -1 as the missing-extra case and throws.
     */
    public static void startActivityForResult(Fragment fragment, int category, int requestCode) {
        Context context = fragment.getContext();
        Intent intent = new Intent(context, AppCategorySelectActivity.class);
        intent.putExtra("key_category", category);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Holds the real onCreate work and is reached only through the closure's run. The theme style
     * is applied before super.onCreate and setContentView so the inflated layout picks it up.
     */
    static final void onCreate_aroundBody0(AppCategorySelectActivity activity, Bundle savedInstanceState, JoinPoint point) {
        try {
            try {
                activity.getTheme().applyStyle(R.style.Theme_DayNight_NoTitle, true);
                LayoutUiModeHelper.autoSetLayoutUiMode(activity);
                activity.super$onCreate(savedInstanceState);
                activity.setContentView(R.layout.activity_customize_category);

                if (activity.getActionBar() != null) {
                    activity.getActionBar().hide();
                }

                // -1 is the default for an absent extra, so a launch without a category stops here
                // with a RuntimeException.
                int category = activity.getIntent().getIntExtra("key_category", -1);
                if (category == -1) {
                    throw new RuntimeException("must set category info");
                }

                activity.setupFragment(category);
                // Only onDelete and onSave raise this to RESULT_OK, so a plain back press reports
                // a cancel.
                activity.setResult(RESULT_CANCELED);

                activity.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.card_fragment_color)));
            } finally {
                // Placed in finally, so the aspect's after hook runs whether the body completes or
                // throws.
                SafeModeAspect.aspectOf().onActivityMethodAfter(point);
            }
        } catch (Throwable thrown) {
            // rethrow$ always throws the Throwable unchanged, checked ones included, so this outer
            // throw is never reached and only ends the path.
            throw rethrow$(thrown);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the closure's run reads index 0 as the activity, 1 as the bundle and 2 as
        // the join point.
        Object[] args = {this, savedInstanceState, Factory.makeJP(ajc$tjp_0, this, this, savedInstanceState)};
        // onCreate does nothing else itself; the body runs only if the aspect runs the closure.
        SafeModeAspect.aspectOf()
                .replaceActivityOnCreate(new AppCategorySelectActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Replaces whatever is in add_category_container with a new fragment that already knows the
     * category and reports to this activity. commitAllowingStateLoss also commits after the state
     * has been saved, where a plain commit would throw.
     */
    private void setupFragment(int category) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        AppCategorySelectFragment targetFragment = new AppCategorySelectFragment();
        targetFragment.setAppCategorySelectListener(this);
        targetFragment.updateCategory(category);

        transaction.replace(R.id.add_category_container, targetFragment);
        transaction.commitAllowingStateLoss();

        mFragment = targetFragment;
    }

    @Override
    public void onBackPressed() {
        // Runs before the fragment check, so it happens even when the fragment consumes the back
        // press.
        Utilities.startSettingActivityIfNeed(this);

        // The fragment gets the first chance; the default back handling runs only when it returns
        // false or no fragment exists.
        if (mFragment != null && mFragment.onBackPressed()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onDelete(int category, Collection<AppInfo> selectedApps) {
        // Nothing is removed until the user confirms. Cancel only dismisses the dialog, and the
        // result and screen stay as they were.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.auto_delete_category_dialog_title)
                .setMessage(R.string.auto_delete_category_dialog_content)
                .setPositiveButton(R.string.delete, (dialogInterface, i) -> {
                    IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new CategoryRemoveTask(category, selectedApps));
                    setResult(RESULT_OK);
                    onBack();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    @Override
    public void onSave(int category, String oldName, String newName, Collection<AppInfo> addApps, Collection<AppInfo> removeApps) {
        // TextUtils.equals treats two nulls as equal, so a rename task is queued only when the
        // text really differs; "Games" saved as "Games" queues nothing.
        if (!TextUtils.equals(oldName, newName)) {
            IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new CategoryNameUpdateTask(category, newName));
            setResult(RESULT_OK);
        }

        // Additions and removals share one task. If both collections are empty and the name is
        // unchanged, no task is queued and the result stays RESULT_CANCELED.
        if (!addApps.isEmpty() || !removeApps.isEmpty()) {
            IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new CategoryAppsUpdateTask(category, addApps, removeApps));
            setResult(RESULT_OK);
        }

        // Finishes in every case, whether or not anything was saved.
        onBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        LayoutUiModeHelper.autoSetLayoutUiMode(this);
        // Runs before mFragment.refreshSpanCount, so the refresh sees the column count as reloaded
        // on resume.
        DeviceConfig.loadAllAppsCellCountX(this);
        mFragment.refreshSpanCount();
        Utilities.checkMultiWindowState(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Utilities.checkMultiWindowState(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutUiModeHelper.autoSetLayoutUiMode(this);
        // Reapplied because the colour resource can resolve differently after a configuration
        // change, such as a day/night switch.
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.card_fragment_color)));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Gives the static body method access to the parent onCreate, which it cannot call through
     * super itself.
     */
    private void super$onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
