/*
 * Feeds a horizontal list of recommended-app cards from a GlobalGuessULikeCardController and
 * reports taps and first displays back to it. refreshDataList copies the controller's filtered
 * shortcut and info lists into the adapter. onBindViewHolder fills each card and asks the
 * controller to load its icon asynchronously. Taps on the title, the icon or the install button
 * all go to handleClick with the bound position. onViewAttachedToWindow reports a view event once
 * per RecommendInfo, remembered until clearTrackData. setLauncher must be called before cards are
 * bound, tapped or shown, since all three read the launcher.
 */
package com.miui.home.launcher.commercial.recommend.global;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.CommercialRemoteShortcutInfo;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.commercial.recommend.RecommendController;
import com.miui.home.launcher.commercial.recommend.RecommendInfo;
import com.miui.home.launcher.common.Utilities;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GuessULikeAppCardAdapter extends RecyclerView.Adapter<GuessULikeAppCardAdapter.GuessULikeHolder> {
    private Context mContext;

    private GlobalGuessULikeCardController mRecLikeController;

    /**
     * Mirrors the controller's filtered info list: refreshDataList replaces it together with
     * mRecommendList, and clearList empties both.
     */
    private List<RecommendInfo> recInfoList = new ArrayList<>();

    private Launcher mLauncher;
    private ArrayList<CommercialRemoteShortcutInfo> mRecommendList = new ArrayList<>();
    /**
     * RecommendInfo entries already reported as shown, so scrolling a card back into view does not
     * report it again until clearTrackData empties the set.
     */
    private HashSet<RecommendInfo> mTrackInfoHashSet = new HashSet<>();

    public GuessULikeAppCardAdapter(Context context, GlobalGuessULikeCardController controller) {
        this.mContext = context;
        this.mRecLikeController = controller;
    }


    @Override
    public GuessULikeHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(2131558481, viewGroup, false);
        // The inflated params are copied into LinearLayout params and then the width is replaced
        // with 90% of the screen width, e.g. 972 px on a 1080 px wide screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(view.getLayoutParams());
        int viewGroupWidth = (int) (DeviceConfig.getScreenWidth() * 0.9);
        layoutParams.width = viewGroupWidth;
        view.setLayoutParams(layoutParams);
        return new GuessULikeHolder(view);
    }

    @Override
    public void onBindViewHolder(GuessULikeHolder guessULikeHolder, int i) {
        // The click lambdas capture the position at bind time, and handleClick uses it as an index
        // into the controller's filtered info list, so that list must keep the same order as
        // mRecommendList.
        final int pos = i;
        final CommercialRemoteShortcutInfo data = mRecommendList.get(pos);
        TextView title = guessULikeHolder.getTitle();
        title.setText(data.getTitle());
        title.setOnClickListener(v -> handleClick(pos));
        TextView summary = guessULikeHolder.getSummary();
        summary.setText(data.getSummary());
        guessULikeHolder.getAppIconView().setOnClickListener(v -> handleClick(pos));

        // The icon arrives through a callback; the view's tag marks the item it is bound to, so a
        // drawable meant for an earlier item is ignored.
        guessULikeHolder.getAppIconView().setTag(data);
        mRecLikeController.loadIcon(mRecommendList.get(pos), (drawable) -> {
            if (guessULikeHolder.getAppIconView().getTag() == data) {
                guessULikeHolder.getAppIconView().setImageDrawable(drawable);
            }
        });
        guessULikeHolder.getInstallBtn().setOnClickListener(v -> {
            handleClick(pos);
        });
        // 支持自适应流程
        Utilities.adaptTitleStyleToWallpaper(mLauncher, title, 2131820727, 2131820728);
        Utilities.adaptTitleStyleToWallpaper(mLauncher, summary, 2131820727, 2131820728);
    }

    public void handleClick(int pos) {
        // Taps are ignored while the folder is being edited, and in that case nothing is sent to
        // analytics either.
        if (mLauncher.getFolderCling().getFolder().isEditing()) return;
        if (recInfoList != null) {
            mRecLikeController.handleClick(mRecLikeController.getFilteredRecommendInfoList(), pos,
                    mRecLikeController.getFolderInfo().id);
        }
        AnalyticalDataCollector.trackFolderRecommend("tap_install");

    }

    @Override
    public void onViewAttachedToWindow(GuessULikeHolder guessULikeHolder) {
        super.onViewAttachedToWindow(guessULikeHolder);
        // getAdapterPosition can be NO_POSITION (-1) during a pending layout, and such holders
        // are skipped.
        int adapterPosition = guessULikeHolder.getAdapterPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) return;
        // 显示过后就更新，显示过的就不必再来
        trackRecLikeCardDisplayEvent(mRecommendList.get(adapterPosition),
                adapterPosition);
        MiuiHomeLog.log("GuessULikeAppCardAdapter", "onViewAttachedToWindow      pos   " + adapterPosition);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        MiuiHomeLog.log("GuessULikeAppCardAdapter", "onAttachedToRecyclerView      ");
    }

    /**
     * 每个卡片显示的时候去track showEvent
     */
    private void trackRecLikeCardDisplayEvent(CommercialRemoteShortcutInfo data, int pos) {
        RecommendController mRecommendController = mRecLikeController;
        // Items still loading are skipped and not recorded in the set, so a later attach after
        // loading has finished can still report them.
        if (!data.isLoading()) {
            RecommendInfo recommendAdInfo = mRecommendController.getFolderRecommendAdInfo(data);
            // A null lookup from the controller means nothing is tracked, and the set check keeps
            // each info to a single view and show report.
            if (recommendAdInfo != null && !mTrackInfoHashSet.contains(recommendAdInfo)) {
                MiuiHomeLog.log("GuessULikeAppCardAdapter", " trackRecEvent  recommendAdInfo :  "
                        + recommendAdInfo + "position " + pos);
                mRecommendController.trackViewEvent(recommendAdInfo, pos);
                AnalyticalDataCollector.trackFolderRecommendAppShow(pos,
                        getItemCount(),mLauncher.getFolderCling().getFolderInfo());
                mTrackInfoHashSet.add(recommendAdInfo);
            }
        }
    }

    /**
     * Lets every card count as unseen again, so the next attach of each card reports its view
     * event anew.
     */
    public void clearTrackData() {
        if (mTrackInfoHashSet != null) mTrackInfoHashSet.clear();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        MiuiHomeLog.log("GuessULikeAppCardAdapter", "Marlow getItemCount    " + mRecommendList.size());
        return mRecommendList.size();
    }

    public void remove(CommercialRemoteShortcutInfo shortcutInfo) {
        // Removes the first entry equal to the argument and rebinds every card, which also
        // refreshes the positions captured by the click lambdas.
        mRecommendList.remove(shortcutInfo);
        notifyDataSetChanged();
    }

    public void refreshDataList() {
        ArrayList<CommercialRemoteShortcutInfo> refreshRecList = mRecLikeController.getFilteredRecommendAppsContents();
        List<RecommendInfo> refreshInfoList = mRecLikeController.getFilteredRecommendInfoList();
        // Both lists must be non-empty to replace the data; if either is empty the previous cards
        // stay, but a full rebind still happens.
        if (!refreshRecList.isEmpty() && !refreshInfoList.isEmpty()) {
            mRecommendList.clear();
            mRecommendList.addAll(refreshRecList);
            recInfoList.clear();
            recInfoList.addAll(refreshInfoList);
        }
        MiuiHomeLog.log("GuessULikeAppCardAdapter", "refresh like data CommercialRemoteShortcutInfo  List  " + mRecommendList.size());
        notifyDataSetChanged();
    }

    public void clearList() {
        mRecommendList.clear();
        recInfoList.clear();
        notifyDataSetChanged();
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    public void onWallpaperColorChanged() {
        // Rebinds every card so onBindViewHolder applies the wallpaper-adapted style to titles and
        // summaries again.
        notifyItemRangeChanged(0,getItemCount());
    }

    public void onRecommendAppsEnableChanged(boolean enable){
        // Enabling asks the controller for fresh recommendations right away, and disabling empties
        // the cards at once.
        if (enable) {
            mRecLikeController.requestRecommendImmediately();
        } else {
            clearList();
        }
    }

    /**
     * Non-static so the constructor can read the adapter's mContext for the install button label;
     * it looks up the four card views once per holder.
     */
    public class GuessULikeHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView summary;
        private ImageView appIconView;
        private TextView installBtnView;

        public GuessULikeHolder(View itemView) {
            super(itemView);
            installBtnView = itemView.findViewById(R.id.rec_like_card_install);
            installBtnView.setText(mContext.getString(2131755318));
            appIconView = itemView.findViewById(R.id.rec_like_app_icon);
            title = itemView.findViewById(R.id.rec_like_app_title);
            summary = itemView.findViewById(R.id.rec_like_app_summary);
        }

        public View getInstallBtn() {
            return installBtnView;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getSummary() {
            return summary;
        }

        public ImageView getAppIconView() {
            return appIconView;
        }
    }
}
