/*
 * Shows a horizontal list of transition-effect thumbnails from a title-to-type map and highlights
 * the entry whose type equals mCurType. The caller fills the map with setData, marks the selection
 * with setCurType and registers an ItemClickListener. onBindViewHolder looks up the title and type
 * by position and then configures the inner view holder. The holder sets the padding, icon,
 * colours and accessibility state. A tap on an icon reports that item's type back through the
 * listener, and the listener decides what happens next.
 */
package com.miui.home.launcher.widget.device;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.common.utils.DimenUtils;
import com.miui.home.R;
import com.miui.home.launcher.transitioneffects.TransitionEffectSwitcher;
import com.miui.launcher.utils.CollectionUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * adapter of recycleView to show different effects
 */
public class TransitionEffectSwitchAdapter extends RecyclerView.Adapter<TransitionEffectSwitchAdapter.TransitionEffectViewHolder> {
    private final Resources mResources;
    /**
     * Keys are display titles and values are effect types; the LinkedHashMap keeps insertion
     * order, which is the on-screen order.
     */
    private final Map<String, Integer> mTransTypeMap = new LinkedHashMap<>();
    /**
     * Starts at -1, so nothing is checked until setCurType is given a type that is present in the
     * map.
     */
    private int mCurType = -1;
    private final Context mContext;
    private ItemClickListener mItemClickListener;

    public TransitionEffectSwitchAdapter(Context context) {
        mContext = context;
        mResources = mContext.getResources();
    }

    @NonNull
    @Override
    public TransitionEffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.item_transition_effect_switch,
                parent,
                false);
        return new TransitionEffectViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TransitionEffectViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull TransitionEffectViewHolder holder, int position) {
        // Position selects the nth map entry by copying values and keys to arrays on each bind;
        // for example, with entries A→3 then B→7, position 1 binds title B with type 7.
        final int currentType = (int) mTransTypeMap.values().toArray()[position];
        final CharSequence currentTitle = (CharSequence) mTransTypeMap.keySet().toArray()[position];
        boolean isChecked = currentType == mCurType;
        holder.addSidePadding(position);
        holder.titleTv.setText(currentTitle);
        holder.setIconDrawable(currentType);
        holder.setTalkback(isChecked, currentTitle);
        holder.setChecked(isChecked);
        // The lambda captures this item's type, so a tap reports the type bound here even if the
        // selection changes later.
        holder.icon.setOnClickListener(view -> {
            if (null != mItemClickListener) mItemClickListener.onItemClick(currentType);
        });
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(mTransTypeMap) ? 0 : mTransTypeMap.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Replaces all entries in the iteration order of listDatas; the adapter is not notified here,
     * so redrawing is left to the caller.
     */
    public void setData(Map<String, Integer> listDatas) {
        mTransTypeMap.clear();
        mTransTypeMap.putAll(listDatas);
    }

    public int getCurType() {
        return mCurType;
    }

    /**
     * Only stores the value; rows already on screen keep their old checked look until they are
     * rebound.
     */
    public void setCurType(int type) {
        mCurType = type;
    }

    public class TransitionEffectViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleTv;
        private final ImageView icon;
        private final FrameLayout background;

        public TransitionEffectViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_trans_switcher_item);
            icon = itemView.findViewById(R.id.icon_trans_switcher_item);
            background = itemView.findViewById(R.id.bg_trans_switcher_item);
        }

        /**
         * The effect type is mapped to a drawable resource by TransitionEffectSwitcher.
         */
        public void setIconDrawable(int ids) {
            icon.setImageDrawable(mResources.getDrawable(TransitionEffectSwitcher.getEffectsDrawableIds(ids)));
        }

        /**
         * The checked and normal states swap both the title colour and the thumbnail background
         * shape.
         */
        public void setChecked(boolean isChecked) {
            titleTv.setTextColor(mResources.getColor(isChecked ? R.color.trans_switcher_item_name_checked : R.color.trans_switcher_item_name_normal));
            background.setBackground(mResources.getDrawable(isChecked ? R.drawable.shape_transition_thumb_checked : R.drawable.shape_transition_thumb_normal));
        }

        /**
         * The icon is announced as a checkable item carrying the title; a checked item loses its
         * click action, so accessibility services offer no way to re-select it.
         */
        public void setTalkback(boolean isChecked, CharSequence title) {
            icon.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setCheckable(true);
                    info.setText(title);
                    info.setChecked(isChecked);
                    if (info.isChecked()) {
                        info.setClickable(false);
                        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    }
                }
            });
        }

        /**
         * Applies 12dp at the list's outer edges and clears the padding otherwise, because
         * recycled views keep their padding; with a single item, position 0 matches first, so it
         * gets only the left padding.
         */
        public void addSidePadding(int position) {
            // left padding for the first item and right padding for the last item
            int count = getItemCount();
            if (position == 0) {
                itemView.setPadding(DimenUtils.dp2px(12), 0, 0, 0);
            } else if (position == (count - 1)) {
                itemView.setPadding(0, 0, DimenUtils.dp2px(12), 0);
            } else {
                itemView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Receives the effect type, not the adapter position, of the tapped icon.
     */
    public interface ItemClickListener {
        /**
         * callback when clicked.
         * @param transType effectType
         */
        void onItemClick(int transType);
    }
}
