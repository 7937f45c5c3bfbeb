/*
 * Settings screen where the user picks an app drawer color mode from a grid and a background alpha
 * from a seek bar, previews the result over a scaled copy of the current wallpaper, and saves both
 * when Apply is pressed. onViewCreated makes this fragment the listener for the seek bar, the
 * color adapter and the apply button. If a preview is wanted, it waits for the first layout pass
 * to learn the preview height, then loads the wallpaper off the main thread. Every color or alpha
 * change goes through updatePreview, which reads the current selection back from the adapter and
 * seek bar. The wallpaper subscription is disposed in onDestroyView.
 */
package com.miui.home.launcher.allapps.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DimenUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.AllAppsColorMode;
import com.miui.home.launcher.common.OnItemClickListener;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.wallpaper.WallpaperManagerCompat;
import com.miui.home.library.graphics.drawable.RoundedBitmapDrawable;
import com.miui.home.library.graphics.drawable.RoundedBitmapDrawableFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DrawerBackgroundFragment extends Fragment implements OnItemClickListener<AllAppsColorMode>, View.OnClickListener,
        DrawerBackgroundAlphaSeekBar.DrawerBackgroundAlphaChangeListener {
    private DrawerBackgroundAlphaSeekBar mAlphaSeekBar;
    private ImageView mPreview;
    private DrawerBackgroundColorAdapter mColorAdapter;
    private Disposable mWallpaperDisposable;
    /**
     * Read once in onCreate and passed to every preview image lookup, so it is not refreshed while
     * the fragment lives.
     */
    private boolean isCurrentNoWordMode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.drawer_background);
        }
        isCurrentNoWordMode = Utilities.isNoWordModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawer_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AllAppsColorMode allAppsColorMode = DeviceConfig.getAllAppsColorMode();
        mPreview = view.findViewById(R.id.preview);
        mAlphaSeekBar = view.findViewById(R.id.drawer_background_alpha_seek_bar);
        mAlphaSeekBar.setDrawerBackgroundAlphaChangeListener(this);
        Button applyButton = view.findViewById(R.id.apply);
        applyButton.setOnClickListener(this);
        // The gesture line margin is set before the DeviceConfigs call below, so that call
        // receives params that already carry it.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) applyButton.getLayoutParams();
        if (DeviceConfigs.isShowGestureLine()) {
            layoutParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.draw_background_button_margin_bottom_gesture_line);
        }
        DeviceConfigs.adapterViewMarginBottomInTarget35(layoutParams, applyButton);
        mColorAdapter = new DrawerBackgroundColorAdapter(getContext(), allAppsColorMode);
        mColorAdapter.setOnItemClickListener(this);
        RecyclerView colorList = view.findViewById(R.id.color_list);
        colorList.setItemAnimator(null);
        colorList.setAdapter(mColorAdapter);
        // The span count equals the number of colors, so every color fits in a single row and
        // there is nothing to scroll.
        colorList.setLayoutManager(new GridLayoutManager(getContext(), mColorAdapter.getItemCount(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // 禁止手动滑动
                return false;
            }
        });
        // 预览
        if (!shouldShowPreview()) {
            // No wallpaper is loaded in this branch, so later updatePreview calls only tint
            // whatever background the layout gave the preview.
            mPreview.setImageDrawable(null);
        } else {
            mPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first so the wallpaper is loaded once per view, not
                    // on every later layout pass; a height of zero means the preview was never
                    // measured, and then no preview is built.
                    mPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = mPreview.getMeasuredHeight();
                    if (height <= 0) {
                        return;
                    }
                    // getScaledWallpaper runs on a computation thread and its drawable arrives on
                    // the main thread. The disposable is kept so onDestroyView can cancel a load
                    // that is still running.
                    mWallpaperDisposable = Utilities.subscribeToObservable(Observable.fromCallable(() -> getScaledWallpaper(height))
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread()), drawable -> {
                        updatePreview(drawable);
                    }, "DrawerBackgroundFragment onViewCreated");
                }
            });
        }
    }

    /**
     * Returns false when detached from the activity. In multi-window mode the preview is hidden
     * unless the app is in fold large-screen mode.
     */
    private boolean shouldShowPreview() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return !activity.isInMultiWindowMode() || Application.getInstance().isInFoldLargeScreenMode();
    }

    @Override
    public void onDrawerBackgroundAlphaChange(int progress) {
        Drawable drawable = mPreview.getBackground();
        updatePreview(drawable);
    }

    @Override
    public void onItemClick(View v, AllAppsColorMode data, int position) {
        Drawable drawable = mPreview.getBackground();
        updatePreview(drawable);
    }

    private void updatePreview(Drawable drawable) {
        AllAppsColorMode allAppsColorMode = mColorAdapter.getSelectedColor();
        int alpha = mAlphaSeekBar.getCurrentSetAlphaValue();
        if (drawable != null) {
            // setAlphaComponent replaces the alpha of the mode's color with the seek-bar value, so
            // alpha 128 gives a half-transparent tint. SRC_ATOP draws it only over the wallpaper's
            // own pixels, which keeps the rounded corners. setColorFilter replaces any earlier
            // filter, so repeated changes do not stack.
            drawable.setColorFilter(ColorUtils.setAlphaComponent(allAppsColorMode.getBackgroundColor(getContext(), alpha), alpha), PorterDuff.Mode.SRC_ATOP);
            mPreview.setBackground(drawable);
        }
        mPreview.setImageDrawable(allAppsColorMode.getPreviewImage(getContext(), alpha, isCurrentNoWordMode));
    }

    @Override
    public void onClick(View v) {
        // Only the apply button uses this fragment as its click listener, so this is the save
        // path.
        AllAppsColorMode allAppsColorMode = mColorAdapter.getSelectedColor();
        int alpha = mAlphaSeekBar.getCurrentSetAlphaValue();
        // 保存
        DeviceConfig.setAllAppsColorMode(allAppsColorMode);
        // The same mode and alpha are written to both DeviceConfig and AllAppsSettingHelper.
        DeviceConfig.setAllAppsBackgroundAlpha(alpha);
        AllAppsSettingHelper.getInstance().setColorMode(allAppsColorMode.name());
        AllAppsSettingHelper.getInstance().setBackgroundAlpha(alpha);
        if (getActivity() != null) {
            // Launches the home screen with CLEAR_TOP instead of just finishing, to return to the
            // launcher once the setting is saved.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
        }
    }

    /**
     * 获取壁纸并缩放到预览界面大小
     */
    private Drawable getScaledWallpaper(int height) {
        Context context = Application.getInstance();
        // The preview is treated as a 9:16 portrait, so a 1600 px tall preview gives 1600 * 9 / 16
        // = 900 px width.
        int width = height * 9 / 16;
        try {
            Bitmap wallpaper = WallpaperManagerCompat.getInstance(context).getCurrentWallpaper();
            if (wallpaper != null) {
                // Each axis is scaled on its own to fill the preview exactly, so a wallpaper that
                // is not 9:16 gets stretched. A 1080x2400 wallpaper into 900x1600 uses scalew
                // 0.833 and scaleh 0.667.
                float scaleh = (float) height / wallpaper.getHeight();
                float scalew = (float) width / wallpaper.getWidth();
                Matrix matrix = new Matrix();
                matrix.setScale(scalew, scaleh);
                Bitmap scaledWallpaper = Bitmap.createBitmap(wallpaper, 0, 0,
                        wallpaper.getWidth(), wallpaper.getHeight(), matrix, true);
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), scaledWallpaper);
                drawable.setCornerRadius(DimenUtils.dp2px(12.0f));
                return drawable;
            }
        } catch (Exception e) {
            // A failed read or scale falls through to the solid placeholder below.
            e.printStackTrace();
        }
        // Width is 0 only when height is 1, and Bitmap.createBitmap rejects a zero width.
        if (width <= 0) {
            return null;
        }
        // Same size and corner radius as the wallpaper case, filled with a plain preview color
        // instead.
        Bitmap scaledWallpaper = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        scaledWallpaper.eraseColor(context.getColor(R.color.icon_pack_default_preview_bg));
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), scaledWallpaper);
        drawable.setCornerRadius(DimenUtils.dp2px(12.0f));
        return drawable;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending wallpaper load from calling updatePreview after the view is gone.
        if (mWallpaperDisposable != null && !mWallpaperDisposable.isDisposed()) {
            mWallpaperDisposable.dispose();
        }
    }
}
