/*
 * Feeds a grid of frequently used apps through BaseAdapter. setFrequentUsedApps keeps at most
 * shouldShowNumber entries. Each bind sizes the icon by mScale and tags the item container with
 * the app's originalData. Taps and long presses hand that container to the registered listener. A
 * tap also clears the app's new-install badge and rebinds that row at once. setScale and
 * setIsInLightMode do not notify, so they only affect rows bound afterwards.
 */
package com.mi.globallauncher.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mi.globallauncher.R;
import com.mi.globallauncher.util.CommercialUtils;

import java.util.ArrayList;
import java.util.List;

public class FrequentUsedAppsGridAdapter extends BaseAdapter {
    private Context mContext;

    private List<FrequentUsedAppInfo> mFrequentUsedAppList = new ArrayList<>();
    private float mScale = 1.0f;

    /**
     * Must be set before any row is tapped or long-pressed, because both handlers call it without
     * a null check.
     */
    private FrequentUsedAppClickListener mAppClickListener;

    private boolean mIsInLightMode;

    public FrequentUsedAppsGridAdapter(Context context) {
        mContext = context;
    }

    public void setFrequentUsedApps(List<FrequentUsedAppInfo> resultList, int shouldShowNumber) {
        mFrequentUsedAppList.clear();
        if (resultList == null || resultList.size() == 0) {
            notifyDataSetChanged();
            return;
        }

        // E.g. 7 apps with shouldShowNumber 4 shows the first 4; a negative value makes subList
        // throw.
        int realSize = Math.min(resultList.size(), shouldShowNumber);
        mFrequentUsedAppList.addAll(resultList.subList(0, realSize));

        notifyDataSetChanged();
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setAppClickListener(FrequentUsedAppClickListener listener) {
        mAppClickListener = listener;
    }

    public void setIsInLightMode(boolean isInLightMode) {
        mIsInLightMode = isInLightMode;
    }

    @Override
    public int getCount() {
        return mFrequentUsedAppList == null ? 0 : mFrequentUsedAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFrequentUsedAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.all_apps_search_recommend_item, null);
            viewHolder = new ViewHolder(convertView);
            viewHolder.updateView(position);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.updateView(position);
        }

        // The lambdas need a variable that is effectively final, so viewHolder is copied here.
        ViewHolder finalViewHolder = viewHolder;
        // The listener gets the container, whose tag holds this app's originalData. Then the badge
        // flag is cleared and only this row is rebound, which removes the badge without a full
        // notifyDataSetChanged. position is captured when the row is bound, so the handler acts on
        // the app at that position.
        convertView.setOnClickListener((view) -> {
            mAppClickListener.onAppClick(view.findViewById(R.id.item_container));
            // If an app has been launched from new install, remove its notification.
            mFrequentUsedAppList.get(position).setNewInstall(false);
            finalViewHolder.updateView(position);
        });

        // Returning true consumes the long press, so no click fires when the finger is released.
        convertView.setOnLongClickListener((view) -> {
            mAppClickListener.onAppLongClick(view.findViewById(R.id.item_container));
            // Returning true consumes the long click, so no click fires on release.
            return true;
        });
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout container;
        ImageView imageView;
        TextView textView;

        public ViewHolder(View itemView) {
            container = (RelativeLayout) itemView.findViewById(R.id.item_container);
            imageView = (ImageView) itemView.findViewById(R.id.item_icon);
            textView = (TextView) itemView.findViewById(R.id.item_name);
            // Title visibility is decided once, when the holder is created, so a recycled row
            // keeps that setting.
            textView.setVisibility(CommercialUtils.getNoWordState(itemView.getContext()) ? View.INVISIBLE : View.VISIBLE);
        }

        public void updateView(int position) {
            if (mFrequentUsedAppList == null || mFrequentUsedAppList.size() == 0) {
                return;
            }

            FrequentUsedAppInfo frequentUsedAppInfo = mFrequentUsedAppList.get(position);
            // The size is truncated to whole pixels; e.g. if dp60 resolves to 180 px and mScale is
            // 0.8, the size is 144 px.
            int size = (int) (imageView.getResources().getDimensionPixelSize(R.dimen.dp60) * mScale);
            // The layout params are changed in place, so requestLayout is needed for the new size
            // to take effect.
            imageView.getLayoutParams().width = size;
            imageView.getLayoutParams().height = size;
            imageView.requestLayout();

            container.setTag(frequentUsedAppInfo.getOriginalData());
            imageView.setImageDrawable(frequentUsedAppInfo.getAppIcon());
            textView.setText(frequentUsedAppInfo.getAppTitle());
            // The badge is drawn as a left compound drawable. It is removed explicitly otherwise,
            // because a recycled row could still carry it from another app.
            if (frequentUsedAppInfo.isNewInstall()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.new_install_notification), null, null, null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            if (mIsInLightMode) {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.alpha70black));
            } else {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.white));
            }
        }
    }
}
