/*
 * Builds and styles the views for Branch search results in the app-drawer search. It inflates the
 * item, auto-suggest, loading and divider layouts, fills a result card from a BranchLinkResult
 * with Picasso-loaded icons and theme colours, and routes clicks either through the SDK or to an
 * app-store page. Auto-suggestions arrive through setAutoSuggestList and are kept in static state,
 * a deduplicated string list plus a refresh flag, which setupAutoSuggestView reads later. The list
 * therefore has to be stored before the suggest view is bound for its tags to change. One shared
 * instance is handed out through getInstance.
 */
package com.mi.globallauncher.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mi.globallauncher.R;
import com.mi.globallauncher.branchInterface.IBranchSearchResultUtils;
import com.mi.globallauncher.util.CommercialUtils;
import com.mi.globallauncher.util.DimenUtils;
import com.mi.globallauncher.util.RoundTransform;
import com.mi.globallauncher.view.ReversibleTagGroup;
import com.squareup.picasso.Picasso;

import io.branch.search.BranchAutoSuggestion;
import io.branch.search.BranchLinkResult;

import java.util.ArrayList;
import java.util.List;

class BranchSearchResultUtils implements IBranchSearchResultUtils {
    /**
     * Volatile so that the double-checked locking in getInstance never gives another thread a
     * reference to a partly constructed object.
     */
    private static volatile BranchSearchResultUtils instance = null;
    /**
     * Written only by setAutoSuggestList; while it is false, setupAutoSuggestView leaves the tag
     * group's existing tags untouched.
     */
    private static boolean mNeedToRefreshAutoSuggest = false;
    /**
     * Static and shared by every call; holds the non-empty, distinct toString values of the last
     * non-empty suggestion list, in arrival order.
     */
    private static List<String> mAutoSuggestList = new ArrayList<>();

    private BranchSearchResultUtils() {}

    /**
     * The outer null check skips locking after the first call, and the inner one stops two racing
     * threads from each constructing an instance.
     */
    public static IBranchSearchResultUtils getInstance() {
        if (instance == null) {
            synchronized (BranchSearchResultUtils.class) {
                if (instance == null) {
                    instance = new BranchSearchResultUtils();
                }
            }
        }
        return instance;
    }

    @Override
    public View getBranchSearchItemView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated with attachToRoot false, so the parent's layout params are applied but the
        // caller decides when to add the view; the other inflate methods below follow the same
        // pattern.
        return inflater
                .inflate(R.layout.all_apps_uni_search_item, parent, false);
    }

    @Override
    public View getLdsBranchSearchItemView(LayoutInflater inflater, ViewGroup parent) {
        return inflater
                .inflate(R.layout.all_apps_uni_lds_search_item, parent, false);
    }

    @Override
    public View getAutoSuggestView(LayoutInflater inflater, ViewGroup parent) {
        return inflater
                .inflate(R.layout.all_apps_uni_auto_suggest, parent, false);
    }

    @Override
    public View getSearchLoadingDividerView(LayoutInflater inflater, ViewGroup parent) {
        return inflater
                .inflate(R.layout.all_apps_uni_search_loading, parent, false);
    }

    @Override
    public View getSearchResultDividerView(LayoutInflater inflater, ViewGroup parent) {
        return inflater
                .inflate(R.layout.all_apps_search_result_divider, parent, false);
    }

    @Override
    public void setupBranchItemView(View view, boolean isLightTheme, final BranchLinkResult linkResult, int itemPosition, View.OnClickListener clicker, boolean isLDS) {
        final RelativeLayout branchItemContainer = view.findViewById(R.id.branch_item_container);
        final ImageView deepLinkIcon = view.findViewById(R.id.deep_link_icon);
        final TextView name = view.findViewById(R.id.text);
        final TextView desc = view.findViewById(R.id.desc);
        final ImageView sourceAppIcon = view.findViewById(R.id.source_app_icon);

        name.setText(linkResult.getName());
        desc.setText(linkResult.getDescription());

        int bgDrawable;
        // Horizontal padding is 12dp for every position; only the background and the vertical
        // padding vary.
        int leftPadding = DimenUtils.dp2px(12, view.getContext());
        int rightPadding = DimenUtils.dp2px(12, view.getContext());
        int topPadding;
        int bottomPadding;
        // Positions 0, 1 and 2 pick backgrounds named for no rounding, bottom rounding and top
        // rounding, with 5dp on an unrounded side and 13dp on a rounded one. Any other value,
        // including a negative one, gets the full card background with 13dp top and bottom.
        // Example: position 1 gives 5dp top and 13dp bottom.
        switch (itemPosition) {
            case 0:
                bgDrawable = isLightTheme ? R.drawable.branch_item_bg_no_radius : R.drawable.branch_item_bg_no_radius_dark;
                topPadding = DimenUtils.dp2px(5, view.getContext());
                bottomPadding = DimenUtils.dp2px(5, view.getContext());

                break;
            case 1:
                bgDrawable = isLightTheme ? R.drawable.branch_item_bg_bottom_radius : R.drawable.branch_item_bg_bottom_radius_dark;
                topPadding = DimenUtils.dp2px(5, view.getContext());
                bottomPadding = DimenUtils.dp2px(13, view.getContext());

                break;
            case 2:
                bgDrawable = isLightTheme ? R.drawable.branch_item_bg_top_radius : R.drawable.branch_item_bg_top_radius_dark;
                topPadding = DimenUtils.dp2px(13, view.getContext());
                bottomPadding = DimenUtils.dp2px(5, view.getContext());

                break;
            default:
                bgDrawable = isLightTheme ? R.drawable.branch_item_card_bg : R.drawable.branch_item_card_bg_dark;
                topPadding = DimenUtils.dp2px(13, view.getContext());
                bottomPadding = DimenUtils.dp2px(13, view.getContext());

                break;
        }

        final Drawable bgDrawableResource = ContextCompat.getDrawable(branchItemContainer.getContext(), bgDrawable);
        branchItemContainer.setBackground(bgDrawableResource);
        // Padding is applied after the background because setBackground can replace the view's
        // padding with the drawable's own padding.
        branchItemContainer.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        // Image loads are skipped when the view's context is reported destroyed; both ImageViews
        // then keep whatever they showed before.
        if (!CommercialUtils.isActivityDestroy(view.getContext())) {
            // Picasso loads asynchronously, showing the placeholder until the image arrives and
            // rounding it with RoundTransform.
            Picasso.get().load(linkResult.getImageUrl())
                    .placeholder(R.drawable.place_holder)
                    .transform(new RoundTransform())
                    .into(deepLinkIcon);

            Picasso.get().load(linkResult.getAppIconUrl())
                    .placeholder(R.drawable.place_holder)
                    .transform(new RoundTransform())
                    .into(sourceAppIcon);
        }

        if (isLightTheme) {
            name.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alpha90black));
            desc.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alpha50black));
        } else {
            name.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alpha90white));
            desc.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alpha50white));
        }

        // The click opens the result through the SDK using the item view's context, then notifies
        // the optional clicker with the item view rather than the clicked argument.
        view.setOnClickListener(v -> {
            Context context = view.getContext();
            linkResult.open(context);
            if (clicker != null) {
                clicker.onClick(view);
            }
        });
    }

    @Override
    public void setAutoSuggestList(List<BranchAutoSuggestion> mAutoSuggestionList) {
        // A null or empty list only clears the refresh flag; the strings from an earlier call stay
        // stored but are no longer applied by setupAutoSuggestView.
        if (mAutoSuggestionList == null || mAutoSuggestionList.size() <= 0) {
            mNeedToRefreshAutoSuggest = false;
        } else {
            mNeedToRefreshAutoSuggest = true;
            // Replaces rather than appends, so each non-empty call fully defines the set. Example:
            // entries rendering as "a", "", "a", "b" leave ["a", "b"].
            mAutoSuggestList.clear();
            for (BranchAutoSuggestion entry : mAutoSuggestionList) {
                String value = entry.toString();
                if (!TextUtils.isEmpty(value) && !mAutoSuggestList.contains(value)) {
                    mAutoSuggestList.add(value);
                }
            }
        }
    }

    @Override
    public void setupAutoSuggestView(View view, boolean isLightTheme, String suggest, final ReversibleTagGroup.OnTagClickListener listener) {
        TextView title = view.findViewById(R.id.suggest_title);
        title.setText(suggest);

        ReversibleTagGroup suggest_group = view.findViewById(R.id.suggest_group);

        int titleTextColor;
        int suggestTextColor;
        int suggestBgColor;
        if (isLightTheme) {
            suggestTextColor = ContextCompat.getColor(view.getContext(), R.color.alpha60black);
            suggestBgColor = ContextCompat.getColor(view.getContext(), R.color.white);
            titleTextColor = ContextCompat.getColor(view.getContext(), R.color.black);
        } else {
            suggestTextColor = ContextCompat.getColor(view.getContext(), R.color.alpha60white);
            suggestBgColor = ContextCompat.getColor(view.getContext(), R.color.dark_mode_bg_color);
            titleTextColor = ContextCompat.getColor(view.getContext(), R.color.white);
        }
        suggest_group.setTextColor(suggestTextColor);
        suggest_group.setBackgroundColor(suggestBgColor);
        title.setTextColor(titleTextColor);

        if (mNeedToRefreshAutoSuggest) {
            suggest_group.setTags(mAutoSuggestList);
        }

        // The wrapper tolerates a null listener, so tag clicks are simply ignored when none is
        // given.
        suggest_group.setOnTagClickListener(tag -> {
            if (listener != null) {
                listener.onTagClick(tag);
            }
        });
    }

    @Override
    public void setupBranchSearchResultDivider(View dividerView, boolean isLightTheme) {
        LinearLayout dividerContainer = dividerView.findViewById(R.id.divider_container);
        View startView = dividerView.findViewById(R.id.start_divider);
        TextView textView = dividerView.findViewById(R.id.divider_text);
        View endView = dividerView.findViewById(R.id.end_divider);

        int backgroudColor;
        int dividerColor;
        int textColor;
        if (isLightTheme) {
            backgroudColor = ContextCompat.getColor(dividerView.getContext(), R.color.white);
            dividerColor = ContextCompat.getColor(dividerView.getContext(), R.color.alpha10black);
            textColor = ContextCompat.getColor(dividerView.getContext(), R.color.alpha40black);
        } else {
            backgroudColor = ContextCompat.getColor(dividerView.getContext(), R.color.dark_mode_bg_color);
            dividerColor = ContextCompat.getColor(dividerView.getContext(), R.color.alpha20white);
            textColor = ContextCompat.getColor(dividerView.getContext(), R.color.alpha40white);
        }

        dividerContainer.setBackgroundColor(backgroudColor);
        startView.setBackgroundColor(dividerColor);
        endView.setBackgroundColor(dividerColor);

        textView.setTextColor(textColor);
    }

    @Override
    public void setRemoteBranchClick(Context context, BranchLinkResult result) {
        if (BranchInterface.getCommercialPref().isUseMiAppStore()
                && CommercialUtils.isPackageInstalled(context, "com.xiaomi.mipicks")
                && !CommercialUtils.isPackageInstalled(context, result.getDestinationPackageName())) {
            Intent intent = new Intent("android.intent.action.VIEW");
            // The destination package name travels as the id query parameter of the store URI.
            intent.setData(Uri.parse("mimarket://details/detailmini?id=" + result.getDestinationPackageName() + "&overlayStyle=normal"));
            context.startActivity(intent);
        } else {
            result.open(context);
        }
    }
}
