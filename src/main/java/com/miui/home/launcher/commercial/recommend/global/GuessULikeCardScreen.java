/*
 * Hosts the folder's recommended-app card strip: a title plus a horizontal RecyclerView that snaps
 * to one card at a time. bind takes the GlobalGuessULikeCardController from the folder, registers
 * this screen with it, and attaches the controller's adapter after handing it the launcher. Show
 * and hide requests go to the controller first. They are then animated with a 200 ms slide and
 * fade, while the state is posted on the event bus and the folder cling is told of the visibility
 * change. Wallpaper color changes restyle the title here and are passed on to the controller.
 */
package com.miui.home.launcher.commercial.recommend.global;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.commercial.recommend.RecommendScreen;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.messages.FolderRecommendScreenAnimStateMessage;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class GuessULikeCardScreen extends LinearLayout implements RecommendScreen {
    private Launcher mLauncher;
    private GlobalGuessULikeCardController mGuessULikeController;
    private RecyclerView mRecAppCardView;
    private TextView mGuessULikeTitle;

    private GuessULikeCardScreen mScreen;

    public GuessULikeCardScreen(Context context) {
        super(context);
        // The context must be the Launcher activity; any other context fails this cast when the
        // view is built.
        mLauncher = (Launcher) context;
    }

    public GuessULikeCardScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = (Launcher) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MiuiHomeLog.log("RecLikeCardScreen", "Marlow   RecLikeCardScreen onFinishInflate !!!  ");
        // 添加RecyclerView,并配置为类似ViewPager的展示效果
        mScreen = findViewById(R.id.rec_like_card_layout);
        mGuessULikeTitle = findViewById(R.id.like_card_rec_title);
        mRecAppCardView = findViewById(R.id.recommend_card_itemview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        mRecAppCardView.setLayoutManager(layoutManager);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mRecAppCardView);
    }

    public GuessULikeCardScreen getScreen() {
        return mScreen;
    }

    @Override
    public void bind(FolderInfo folderInfo) {
        MiuiHomeLog.log("RecLikeCardScreen", " Marlow   RecLikeCardScreen  bind  bind   ");
        // The cast requires the folder's recommend controller to be the global card controller; a
        // null controller is allowed and handled below.
        mGuessULikeController = (GlobalGuessULikeCardController)folderInfo.getRecommendController();
        if (mGuessULikeController == null) {
            MiuiHomeLog.log("RecLikeCardScreen", " RecLikeCardScreen  bind  ...null    ");
            setRecCardAdapter(null);
        } else {
            // The screen registers itself with the controller, and the adapter it gets receives
            // the launcher before it is attached, because binding and clicks read the launcher.
            mGuessULikeController.setRecLikeCardScreen(this);
            MiuiHomeLog.log("RecLikeCardScreen", " RecLikeCardScreen  bind  mRecommendController   ");
            setRecCardAdapter(mGuessULikeController.getLikeRecyclerViewAdapter());
        }
    }

    void setRecCardAdapter(GuessULikeAppCardAdapter recAppAdapter) {
        // An adapter is attached only while a controller is bound, so a bind with no controller
        // leaves the RecyclerView as it was.
        if (mGuessULikeController != null) {
            if (recAppAdapter != null) recAppAdapter.setLauncher(mLauncher);
            mRecAppCardView.setAdapter(recAppAdapter);
        }
    }

    @Override
    public void onFolderAlphaChange(float alpha) {
        setAlpha(alpha);
    }

    @Override
    public void onScreenOrientationChanged() {

    }

    @Override
    public void onWallpaperColorChanged() {
        // Only the title is restyled here; the cards are restyled through the controller.
        Utilities.adaptTitleStyleToWallpaper(mLauncher, mGuessULikeTitle, 2131820727, 2131820728);
        if (mGuessULikeController != null) {
            mGuessULikeController.onWallpaperColorChanged();
        }
    }

    @Override
    public void showOrHideRecommendScreen(boolean isShow) {
        MiuiHomeLog.log("RecLikeCardScreen", " Marlow    showOrHideRecommendScreen  show  ?  " + isShow);
        // Without a controller the request is dropped entirely, including the animation.
        if (mGuessULikeController != null) {
            if (isShow) {
                mGuessULikeController.onFolderShowRecommends();
            } else {
                mGuessULikeController.onFolderHideRecommends();
            }
            showAnim(isShow);
        }
    }

    public void showAnim(boolean isShow) {
        // The listener is cleared before cancel so that the end callback of a running hide, which
        // would set INVISIBLE, cannot fire over a new show.
        animate().setListener(null).cancel();
        // State 2 is posted as each animation starts, 1 when a show finishes and 0 when a hide
        // finishes.
        AsyncTaskExecutorHelper.getEventBus().post(new FolderRecommendScreenAnimStateMessage(2));
        mLauncher.getFolderCling().onRecommendScreenVisibilityChanged(isShow);
        if (isShow) {
            Utilities.adaptTitleStyleToWallpaper(mLauncher, mGuessULikeTitle, 2131820727, 2131820728);
            setVisibility(VISIBLE);
            // The view starts half its height lower, e.g. 200 px for a 400 px tall screen using
            // integer division, and fades in while sliding up to rest.
            setTranslationY(getHeight() / 2);
            setAlpha(0f);
            animate().translationY(0).alpha(1f)
                    .setDuration(200)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            AsyncTaskExecutorHelper.getEventBus().post(new FolderRecommendScreenAnimStateMessage(1));
                        }
                    })
                    .start();
        } else {
            // Hide reverses the motion and sets INVISIBLE only once the slide ends, so the view
            // keeps its layout space throughout.
            animate().translationY(getHeight() / 2).alpha(0f)
                    .setDuration(200)
                    .setStartDelay(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setVisibility(INVISIBLE);
                            AsyncTaskExecutorHelper.getEventBus().post(new FolderRecommendScreenAnimStateMessage(0));
                        }
                    })
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public DragSource getDragSource() {
        return null;
    }

    /**
     * Left empty, like onScreenOrientationChanged, so snap and download notifications have no
     * effect on this screen.
     */
    @Override
    public void snapToAppView(String packageName) {
    }

    @Override
    public void onAppStartDownload(String packageName) {
    }


}
