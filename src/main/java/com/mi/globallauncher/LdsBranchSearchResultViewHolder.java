/*
 * Binds one search-result row for either a remote result (updateView) or a local result
 * (updateLocalBranchView) into views that are looked up once in the constructor. Both paths set
 * the text colours for the light or dark mode and choose the container background and padding from
 * the row index. They also show the installed label only when the package is installed and wire a
 * click on the title area. Each path then fills the nested RecyclerView through its own adapter.
 * Because a holder is reused for different rows, each bind call resets the visibility, listeners,
 * layout manager and adapter it depends on.
 */
package com.mi.globallauncher;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.globallauncher.local.BranchLinearAndGridAdapter;
import com.mi.globallauncher.local.BranchLocalSearchGridAdapter;
import com.mi.globallauncher.manager.BranchInterface;
import com.mi.globallauncher.util.CommercialUtils;
import com.mi.globallauncher.util.DimenUtils;
import com.mi.globallauncher.util.RoundTransform;
import com.miui.home.launcher.allapps.AllAppsGridAdapter;
import com.miui.privacy.track.SensorsAnalyticsCollector;
import com.squareup.picasso.Picasso;

import io.branch.search.BranchAppResult;
import io.branch.search.BranchLinkResult;
import io.branch.search.BranchLocalAppResult;
import io.branch.search.BranchLocalLinkResult;

import java.util.ArrayList;
import java.util.List;

public class LdsBranchSearchResultViewHolder extends AllAppsGridAdapter.ViewHolder {

    Context mContext;
    RecyclerView showSearchBranch;
    ImageView appIcon;
    TextView appName;
    TextView appNameCenter;
    TextView appDes;
    TextView installState;
    RelativeLayout container;
    RelativeLayout appTitleContainer;
    /**
     * Both adapters and both layout managers are built once per holder and reused on every bind;
     * each bind swaps which one the nested RecyclerView uses.
     */
    BranchLinearAndGridAdapter remoteResultAdapter;
    BranchLocalSearchGridAdapter localResultAdapter;

    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;

    /**
     * Scratch copy of the remote links that is cleared on every bind, so the first entry can be
     * dropped without changing the result's own list.
     */
    List<BranchLinkResult> linksTmp;


    LdsBranchSearchResultViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        container = itemView.findViewById(R.id.rvl_branch_container);
        appTitleContainer = itemView.findViewById(R.id.rl_app_container);
        showSearchBranch = itemView.findViewById(R.id.gv_branch_shortcuts);
        appIcon = itemView.findViewById(R.id.iv_app_icon);
        appName = itemView.findViewById(com.miui.home.R.id.tv_app_name);
        appDes = itemView.findViewById(R.id.tv_desc);
        appNameCenter = itemView.findViewById(R.id.tv_app_name_center);
        installState = itemView.findViewById(R.id.tv_installed);

        showSearchBranch.setVerticalScrollBarEnabled(false);
        remoteResultAdapter = new BranchLinearAndGridAdapter(mContext);
        localResultAdapter = new BranchLocalSearchGridAdapter(mContext);

        linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Four-column grid, used for every local result and for remote results that are not
        // replacing the native list.
        gridLayoutManager = new GridLayoutManager(mContext, 4);
        linksTmp = new ArrayList<>();
    }

    /**
     * Binds a remote result: colours, background by index, installed label, icon, then the link
     * list. The icon shows the placeholder until Picasso finishes loading the URL, and
     * RoundTransform rounds it.
     */
    public void updateView(boolean isLightMode, BranchAppResult appResult, int index, boolean isReplaceNative) {

        //set UI mode textColor
        setTextColor(appName, appDes, appNameCenter, installState, isLightMode, mContext);

        setupContainerBg(container, mContext, isLightMode, index);

        boolean installStateVisibility = CommercialUtils.isPackageInstalled(mContext, appResult.getPackageName());

        installedVisibility(installStateVisibility);

        Picasso.get().load(appResult.getAppIconUrl())
                .placeholder(com.miui.home.R.drawable.place_holder)
                .transform(new RoundTransform())
                .into(appIcon);
        setUpRvAdapterData(appResult, isReplaceNative, isLightMode);
    }


    /**
     * Chooses between three layouts. With no links, only the centred name shows. With
     * isReplaceNative and exactly one link, the name and description show without a list. In every
     * other case, the centred name and the link list show.
     */
    private void setUpRvAdapterData(BranchAppResult appResult, boolean isReplaceNative, boolean isLightMode) {

        linksTmp.clear();
        linksTmp.addAll(appResult.getLinks());
        if (linksTmp.size() > 0) {
            // The title click always opens the first original link, even when that link is later
            // removed from the displayed list.
            final BranchLinkResult linkResult = linksTmp.get(0);
            final String packageName = appResult.getPackageName();
            appTitleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Track the GetApps calls based on the packageName of the app.
                    SensorsAnalyticsCollector.trackGpOrGetApps(packageName);
                    SensorsAnalyticsCollector.trackBranchSearchResultClick(5);
                    BranchInterface.getBranchSearchResultUtils().setRemoteBranchClick(mContext, linkResult);
                }
            });
            //when list size==1 ,show app name and desc,without deep link
            if (isReplaceNative && appResult.getLinks().size() == 1) {
                showSearchBranch.setVisibility(View.GONE);
                appNameCenter.setVisibility(View.GONE);
                appDes.setVisibility(View.VISIBLE);
                appName.setVisibility(View.VISIBLE);

                String desc = linkResult.getDescription();
                // Falls back to the link name when the link has no description.
                appDes.setText(desc == null ? linkResult.getName() : desc);
                appName.setText(appResult.getAppName());

            } else {
                remoteResultAdapter.setIsInLightMode(isLightMode);
                showSearchBranch.setVisibility(View.VISIBLE);
                appNameCenter.setVisibility(View.VISIBLE);
                appDes.setVisibility(View.GONE);
                appName.setVisibility(View.GONE);
                appNameCenter.setText(appResult.getAppName());
                //an "App" type link is not shown in the result list, so remove it.
                if ("App".equals(linkResult.getType())) {
                    linksTmp.remove(0);
                }
                if (isReplaceNative) {
                    showSearchBranch.setLayoutManager(linearLayoutManager);
                } else {
                    showSearchBranch.setLayoutManager(gridLayoutManager);
                }
                // The installed flag lets the adapter render the links according to whether the
                // app is on the device.
                remoteResultAdapter.setList(linksTmp, 4, isReplaceNative, CommercialUtils.isPackageInstalled(mContext, packageName));
            }

        } else {
            // Clears the listener so a recycled row cannot keep opening the link of a result it
            // showed before.
            appTitleContainer.setOnClickListener(null);
            showSearchBranch.setVisibility(View.GONE);
            appNameCenter.setVisibility(View.VISIBLE);
            appDes.setVisibility(View.GONE);
            appName.setVisibility(View.GONE);
            appNameCenter.setText(appResult.getAppName());
            remoteResultAdapter.setEmptyList();
        }

        // The adapter is set on every path, which replaces a local adapter left over from an
        // earlier local bind of this holder.
        showSearchBranch.setAdapter(remoteResultAdapter);

    }

    /**
     * Binds a local result: the title click opens the app through appResult.open after tracking.
     * Its links always use the four-column grid, and an empty or null list clears the adapter.
     */
    public void updateLocalBranchView(boolean isLightMode, BranchLocalAppResult appResult, int index) {

        // This visibility is overridden just below by installedVisibility, based on whether the
        // package is installed.
        installState.setVisibility(View.VISIBLE);
        //set UI mode textColor
        setTextColor(appName, appDes, appNameCenter, installState, isLightMode, mContext);

        final String packageName = appResult.getPackageName();
        boolean isInstalled = CommercialUtils.isPackageInstalled(mContext, packageName);

        installedVisibility(isInstalled);

        setupContainerBg(container, mContext, isLightMode, index);
        appNameCenter.setText(appResult.getName());
        appResult.loadIconDrawable(appIcon);
        appTitleContainer.setOnClickListener(v -> {
            // Track the GetApps calls based on the packageName of the app.
            SensorsAnalyticsCollector.trackGpOrGetApps(packageName);
            SensorsAnalyticsCollector.trackLocalAppsClick(3);
            SensorsAnalyticsCollector.trackBranchSearchResultClick(5);
            appResult.open(mContext);
        });
        List<BranchLocalLinkResult> list = appResult.getLinks();

        if (list != null && list.size() > 0) {
            localResultAdapter.setIsInLightMode(isLightMode);
            showSearchBranch.setLayoutManager(gridLayoutManager);
            localResultAdapter.setList(list, 4, isInstalled);
        } else {
            localResultAdapter.setEmptyList();
        }
        showSearchBranch.setAdapter(localResultAdapter);

    }

    private void installedVisibility(boolean installStateText) {
        if (installStateText) {
            installState.setVisibility(View.VISIBLE);
        }else {
            installState.setVisibility(View.GONE);
        }
    }

    /**
     * In light mode, the names use the alpha90black colour and the description and installed label
     * use alpha50black. In dark mode, the same views use the matching white colours.
     */
    private void setTextColor(TextView appName, TextView appDes, TextView appNameCenter, TextView installState,
                              boolean isLightMode, Context mContext) {
        if (isLightMode) {
            appNameCenter.setTextColor(ContextCompat.getColor(mContext, com.miui.home.R.color.alpha90black));
            appName.setTextColor(ContextCompat.getColor(mContext, com.miui.home.R.color.alpha90black));
            appDes.setTextColor(ContextCompat.getColor(mContext, com.miui.home.R.color.alpha50black));
            installState.setTextColor(ContextCompat.getColor(mContext, com.miui.home.R.color.alpha50black));
        } else {
            appNameCenter.setTextColor(ContextCompat.getColor(mContext, com.miui.home.R.color.alpha90white));
            appName.setTextColor(ContextCompat.getColor(mContext, com.miui.home.R.color.alpha90white));
            appDes.setTextColor(ContextCompat.getColor(mContext, com.miui.home.R.color.alpha50white));
            installState.setTextColor(ContextCompat.getColor(mContext, com.miui.home.R.color.alpha50white));
        }
    }

    /**
     * The index selects the background shape and the vertical padding; horizontal padding is
     * always 12dp. Example: index 1 gives the bottom-radius background with padding
     * 12dp/5dp/12dp/13dp (left/top/right/bottom). Index 0 gives 5dp top and bottom, index 2 gives
     * 5dp bottom only, and any other index keeps the card background with 13dp top and bottom.
     */
    private void setupContainerBg(RelativeLayout rvTitle, Context mContext, boolean isLightMode, int index) {

        // Every value is converted from dp with the current context, so the padding scales with
        // screen density.
        int paddingLeft = DimenUtils.dp2px(12, mContext);
        int paddingRight = DimenUtils.dp2px(12, mContext);
        int paddingTop = DimenUtils.dp2px(13, mContext);
        int paddingBottom = DimenUtils.dp2px(13, mContext);
        int rDraw;
        int gap = DimenUtils.dp2px(5, mContext);
        switch (index) {
            case 0:
                if (isLightMode) {
                    rDraw = com.miui.home.R.drawable.branch_item_bg_no_radius;
                } else {
                    rDraw = com.miui.home.R.drawable.branch_item_bg_no_radius_dark;
                }

                paddingTop = gap;
                paddingBottom = gap;
                break;
            case 1:
                if (isLightMode) {
                    rDraw = com.miui.home.R.drawable.branch_item_bg_bottom_radius;
                } else {
                    rDraw = com.miui.home.R.drawable.branch_item_bg_bottom_radius_dark;
                }
                paddingTop = gap;
                break;
            case 2:
                if (isLightMode) {
                    rDraw = com.miui.home.R.drawable.branch_item_bg_top_radius;
                } else {
                    rDraw = com.miui.home.R.drawable.branch_item_bg_top_radius_dark;
                }
                paddingBottom = DimenUtils.dp2px(5, mContext);
                break;
            default:
                if (isLightMode) {
                    rDraw = com.miui.home.R.drawable.branch_item_card_bg;
                } else {
                    rDraw = com.miui.home.R.drawable.branch_item_card_bg_dark;
                }
                break;
        }
        rvTitle.setBackground(ContextCompat.getDrawable(mContext, rDraw));
        rvTitle.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        rvTitle.setBackground(ContextCompat.getDrawable(mContext, rDraw));
    }
}
