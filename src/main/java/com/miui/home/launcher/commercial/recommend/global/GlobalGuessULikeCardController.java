/*
 * Runs a folder's "guess you like" recommendation card through its own lazily created
 * GuessULikeAppCardAdapter instead of the shared shortcuts adapter, whose getter throws. Refresh,
 * remove, wallpaper-colour and tracking calls are forwarded to that adapter; all except refresh
 * skip the call when the adapter has not been created yet. Showing recommendations either starts
 * an immediate request or refreshes the card from existing data, depending on needToRequest.
 * Changing the recommend switch updates the adapter and shows or hides the card screen, so
 * setRecLikeCardScreen and getLikeRecyclerViewAdapter must have been called before the switch
 * state changes.
 */
package com.miui.home.launcher.commercial.recommend.global;

import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.CommercialRemoteShortcutInfo;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.commercial.recommend.RecommendShortcutsAdapter;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class GlobalGuessULikeCardController extends GlobalRecommendController {
    private GuessULikeAppCardAdapter mGussULikeAppCardAdapter;
    private GuessULikeCardScreen mGuessULikeCardScreen;

    /**
     * Left empty, so this card never shows a loading view.
     */
    @Override
    public void showLoadingView() {
    }

    public GlobalGuessULikeCardController(FolderInfo folderInfo) {
        super(folderInfo);
    }

    public void setRecLikeCardScreen(GuessULikeCardScreen guessULikeCardScreen) {
        this.mGuessULikeCardScreen = guessULikeCardScreen;
    }

    @Override
    public RecommendShortcutsAdapter getAdapter() {
        AppMethodBeat.i(23251);
        // Callers of this controller must use getLikeRecyclerViewAdapter instead.
        RuntimeException runtimeException = new RuntimeException("GULikeController should not call this method here !");
        AppMethodBeat.o(23251);
        throw runtimeException;
    }

    public GuessULikeAppCardAdapter getLikeRecyclerViewAdapter() {
        AppMethodBeat.i(23252);
        // Created on first use and then shared by all later callers and forwarded calls.
        if (this.mGussULikeAppCardAdapter == null) {
            this.mGussULikeAppCardAdapter = new GuessULikeAppCardAdapter(mContext, this);
        }
        GuessULikeAppCardAdapter guessULikeAppCardAdapter = this.mGussULikeAppCardAdapter;
        AppMethodBeat.o(23252);
        return guessULikeAppCardAdapter;
    }

    @Override
    public void refresh() {
        AppMethodBeat.i(23253);
        // Goes through the getter, so refreshing creates the adapter if needed.
        getLikeRecyclerViewAdapter().refreshDataList();
        AppMethodBeat.o(23253);
    }

    @Override
    public void onFolderHideRecommends() {
        AppMethodBeat.i(23254);
        super.onFolderHideRecommends();
        // If the adapter was never created, there is no tracking data to clear.
        GuessULikeAppCardAdapter guessULikeAppCardAdapter = this.mGussULikeAppCardAdapter;
        if (guessULikeAppCardAdapter != null) {
            guessULikeAppCardAdapter.clearTrackData();
        }
        AppMethodBeat.o(23254);
    }

    @Override
    protected void preloadAndRefresh() {
        AppMethodBeat.i(23255);
        refresh();
        AppMethodBeat.o(23255);
    }

    @Override
    public void remove(CommercialRemoteShortcutInfo commercialRemoteShortcutInfo) {
        AppMethodBeat.i(23256);
        GuessULikeAppCardAdapter guessULikeAppCardAdapter = this.mGussULikeAppCardAdapter;
        if (guessULikeAppCardAdapter != null) {
            guessULikeAppCardAdapter.remove(commercialRemoteShortcutInfo);
        }
        AppMethodBeat.o(23256);
    }

    public void onWallpaperColorChanged() {
        AppMethodBeat.i(23257);
        GuessULikeAppCardAdapter guessULikeAppCardAdapter = this.mGussULikeAppCardAdapter;
        if (guessULikeAppCardAdapter != null) {
            guessULikeAppCardAdapter.onWallpaperColorChanged();
        }
        AppMethodBeat.o(23257);
    }

    @Override
    public void onFolderShowRecommends() {
        AppMethodBeat.i(23258);
        MiuiHomeLog.log("GlobalGuessULikeCardController", "onFolderShowRecommends   New Like Card");
        // The base controller decides through needToRequest whether fresh data must be fetched.
        // Otherwise the card is refreshed immediately.
        if (needToRequest()) {
            requestRecommendImmediately();
        } else {
            preloadAndRefresh();
            MiuiHomeLog.log("GlobalGuessULikeCardController", "  preloadAndRefresh() is called !");
        }
        GuessULikeAppCardAdapter guessULikeAppCardAdapter = this.mGussULikeAppCardAdapter;
        // Tracking data is reset on every show, after whichever path ran above.
        if (guessULikeAppCardAdapter != null) {
            guessULikeAppCardAdapter.clearTrackData();
        }
        AppMethodBeat.o(23258);
    }

    @Override
    public void requestRecommendImmediately() {
        AppMethodBeat.i(23259);
        // The requesting flag is set before the request so the base controller sees a request in
        // flight. Results come back through the inherited callback.
        setIsRequesting(true);
        requestRecommend(this.mFolderInfo, this.mRequestCallback);
        AnalyticalDataCollector.trackFolderRecommend("request");
        AppMethodBeat.o(23259);
    }

    @Override
    public void setRecommendSwitchOn(boolean isOn) {
        AppMethodBeat.i(23260);
        // Captured before super changes the stored state.
        boolean wasOn = isRecommendSwitchOn();
        super.setRecommendSwitchOn(isOn);
        // Compares against the state before super has run; the card is only updated when the two
        // differ.
        if (isOn != wasOn) {
            // There is no null check here: a real change of state requires both the adapter and
            // the card screen to be set already.
            this.mGussULikeAppCardAdapter.onRecommendAppsEnableChanged(isOn);
            MiuiHomeLog.log("GlobalGuessULikeCardController", "KestrelTrace setRecommendSwitchOn    isOn" + isOn);
            // 0 and 8 are View.VISIBLE and View.GONE. postInvalidate schedules a redraw and may be
            // called off the UI thread.
            this.mGuessULikeCardScreen.setVisibility(isOn ? 0 : 8);
            this.mGuessULikeCardScreen.postInvalidate();
        }
        AppMethodBeat.o(23260);
    }
}
