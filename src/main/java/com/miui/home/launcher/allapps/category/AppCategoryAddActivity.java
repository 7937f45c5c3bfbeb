/*
 * Runs a standalone screen for creating a new app category, using AppCategorySelectFragment with
 * this activity as its listener. onCreate packs its arguments into a closure and hands it to
 * SafeModeAspect, which runs onCreate_aroundBody0. That body applies the theme and layout, adds
 * the fragment and sets RESULT_CANCELED as the default result. Saving queues a CategoryAddTask
 * with the new name and the chosen apps, sets RESULT_OK and finishes, so the fragment that started
 * this screen learns whether a category was added. The delete callback only shows a hint toast.
 */
package com.miui.home.launcher.allapps.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miui.home.app.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.BaseAppCompatActivity;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.model.CategoryAddTask;
import com.miui.home.model.api.IModel;
import com.miui.home.safemode.SafeModeAspect;

import java.util.Collection;

import miuix.appcompat.app.LayoutUiModeHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AppCategoryAddActivity extends BaseAppCompatActivity implements AppCategorySelectFragment.AppCategorySelectListener {
    /**
     * Built once in the static initializer and reused for every onCreate call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private AppCategorySelectFragment mFragment;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("AppCategoryAddActivity.java", AppCategoryAddActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.miui.home.launcher.allapps.category.AppCategoryAddActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 38);
    }

    /**
     * The result goes back to the given fragment with this request code. The fragment's context
     * builds the intent, so the fragment needs a context at call time.
     */
    public static void startActivityForResult(Fragment fragment, int requestCode) {
        Context context = fragment.getContext();
        Intent intent = new Intent(context, AppCategoryAddActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The inner finally notifies the aspect after the body whether or not it threw. The outer
     * catch passes any throwable on unchanged through rethrow$.
     */
    static final void onCreate_aroundBody0(AppCategoryAddActivity activity, Bundle savedInstanceState, JoinPoint point) {
        try {
            try {
                // The theme is applied before super.onCreate and setContentView, because views
                // inflated afterwards read their attributes from it.
                activity.getTheme().applyStyle(R.style.Theme_DayNight_NoTitle, true);
                LayoutUiModeHelper.autoSetLayoutUiMode(activity);
                // super$onCreate exists because this static method cannot call super directly.
                activity.super$onCreate(savedInstanceState);
                activity.setContentView(R.layout.activity_customize_category);
                if (activity.getActionBar() != null) {
                    activity.getActionBar().hide();
                }
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                AppCategorySelectFragment fragment = new AppCategorySelectFragment();
                fragment.setAppCategorySelectListener(activity);
                transaction.replace(R.id.add_category_container, fragment);
                // commitAllowingStateLoss lets the commit proceed even after state was saved. The
                // fragment object is stored right after, so onResume and back handling can use it.
                transaction.commitAllowingStateLoss();
                activity.mFragment = fragment;
                // This is the default result, and only onSave replaces it, so back and delete
                // paths report the screen as cancelled.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.card_fragment_color)));
            } finally {
                SafeModeAspect.aspectOf().onActivityMethodAfter(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // The body runs through SafeModeAspect, which invokes onCreate_aroundBody0 via the closure
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the state array must match the indices read by the closure's run: activity,
        // then bundle, then join point.
        Object[] state = {this, savedInstanceState, Factory.makeJP(ajc$tjp_0, this, this, savedInstanceState)};
        SafeModeAspect.aspectOf().replaceActivityOnCreate(new AppCategoryAddActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void onBackPressed() {
        Utilities.startSettingActivityIfNeed(this);
        // The default back handling runs only when the fragment is absent or does not consume the
        // press.
        if (!(mFragment != null && mFragment.onBackPressed())) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onDelete(int categoryId, Collection<AppInfo> apps) {
        // The tip string is formatted with the number 1, and nothing is deleted or queued.
        Toast.makeText(getApplicationContext(), String.format(getString(R.string.category_choose_no_app_select_tip), 1), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSave(int categoryId, String oldName, String newName, Collection<AppInfo> selectedApps, Collection<AppInfo> unselectedApps) {
        // The task is only queued, and the caller receives RESULT_OK without waiting for the model
        // to apply it.
        IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new CategoryAddTask(newName, selectedApps));
        setResult(Activity.RESULT_OK);
        onBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        LayoutUiModeHelper.autoSetLayoutUiMode(this);
        DeviceConfig.loadAllAppsCellCountX(this);
        // The cell count is reloaded first, so refreshSpanCount sees the current column setting.
        // mFragment is set in onCreate, before the first resume.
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
        // The window background is set again so the color resource is read for the new
        // configuration.
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.card_fragment_color)));
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast to T lets any throwable escape without being declared. The
        // RuntimeException return type is never produced; it only lets callers write throw.
        throw (T) thrown;
    }

    private void super$onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
