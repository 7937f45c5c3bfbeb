/*
 * Shows a horizontal, spring-scrolling strip of app icons backed by BaseDelegateAdapter. setData
 * resolves package names on a background executor, with no caching, and swaps the adapter's list
 * when done. The inner decoration gives every item top and bottom padding and each later item a
 * fixed gap. The first item gets a left inset only when the adapter reports a non-zero selected
 * count. The scroll listener resets every visible label to opaque, then fades the label of the
 * last visible item in proportion to how much of it is on screen.
 */
package com.miui.home.smallwindow;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Rect;
import android.os.UserHandle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.home.library.IconProviderHelper;
import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import miuix.recyclerview.widget.RecyclerView;

public class SmallWindowListRecyclerView extends RecyclerView {
    private BaseDelegateAdapter mItemAdapter;
    private LauncherAppsCompat mLauncherApps;
    private IconProviderHelper mIconProvider;

    public SmallWindowListRecyclerView(Context context) {
        this(context, null);
    }

    public SmallWindowListRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallWindowListRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncherApps = LauncherAppsCompat.getInstance(context);
        mIconProvider = IconProviderHelper.newInstance(context);
        // Runs in the constructor, so the adapter and decoration exist before setData or
        // setItemViewCallback can be called.
        init();
    }

    private void init() {
        int leftPadding = getContext().getResources().getDimensionPixelSize(R.dimen.left_padding);
        int topPadding = getContext().getResources().getDimensionPixelSize(R.dimen.top_padding);
        int bottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_padding);
        int spaceSize = getContext().getResources().getDimensionPixelSize(R.dimen.small_window_list_item_space);
        // The right offset is passed as 0, and getItemOffsets never sets a right offset anyway.
        addItemDecoration(new SpacesItemDecoration(leftPadding,
                topPadding,
                0,
                bottomPadding,
                spaceSize
                ));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(linearLayoutManager);
        mItemAdapter = new BaseDelegateAdapter(getContext(), R.layout.icon_item);
        setAdapter(mItemAdapter);
        setClipToOutline(true);
        setSpringEnabled(true);
    }

    public void setItemViewCallback(ItemViewCallback itemViewCallback) {
        if (mItemAdapter != null) {
            mItemAdapter.setItemViewCallback(itemViewCallback);
        }
    }

    /**
     * Every package adds one entry, or null when it has no launcher activity, so the list keeps
     * the length and order of packageNames.
     */
    public void setData(List<String> packageNames) {
        AsyncTaskExecutorHelper.execParallel(new Function<Void, ArrayList>() {
            @Override
            public ArrayList apply(Void aVoid) {
                ArrayList itemInfos = new ArrayList();
                for (String packageName : packageNames) {
                    BaseDelegateAdapter.ItemInfo itemInfo = getItemInfo(packageName, android.os.Process.myUserHandle());
                    itemInfos.add(itemInfo);
                }
                return itemInfos;
            }
        }, new Consumer<ArrayList>() {
            @Override
            public void accept(ArrayList arrayList) {
                mItemAdapter.setItemInfoList(arrayList);
                mItemAdapter.notifyDataSetChanged();
            }
        }, null);
    }

    /**
     * Queries the launcher on every call and uses the first launcher activity; returns null when
     * the package has none.
     */
    public BaseDelegateAdapter.ItemInfo getItemInfo(String packageName, UserHandle user) {
        List<LauncherActivityInfo> appList = mLauncherApps.getActivityList(packageName, user);
        Iterator iterator = appList.iterator();
        if (!iterator.hasNext()) {
            return null;
        }

        LauncherActivityInfo launcherActivityInfo = (LauncherActivityInfo)iterator.next();
        return new BaseDelegateAdapter.ItemInfo(launcherActivityInfo.getLabel().toString(),
                mIconProvider.getActivityIcon(launcherActivityInfo),
                packageName, launcherActivityInfo.getComponentName().getClassName());
    }

    /**
     * Not static, because the offsets depend on the outer view's adapter.
     */
    public class SpacesItemDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
        private int mLeft;
        private int mRight;
        private int mTop;
        private int mBottom;
        private int mSpace;

        public SpacesItemDecoration(int left, int top, int right, int bottom, int space) {
            mLeft = left;
            mTop = top;
            mBottom = bottom;
            mRight = right;
            mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, androidx.recyclerview.widget.RecyclerView parent,
                androidx.recyclerview.widget.RecyclerView.State state) {
            outRect.top = mTop;
            outRect.bottom = mBottom;
            int itemCount = mItemAdapter.getSelectedCount();
            // The first item gets the left inset only when the selected count is non-zero, and 0
            // otherwise. Every later item gets mSpace as a gap on its left. For example, with a
            // count of 2, child 0 gets mLeft and child 1 gets mSpace.
            if (parent.getChildPosition(view) == 0) {
                if (itemCount == 0) {
                    outRect.left = 0;
                } else {
                    outRect.left = mLeft;
                }
            } else {
                outRect.left = mSpace;
            }
        }
    }

    /**
     * Fades the last visible item's label by how much of it fits inside the list. getChildAt takes
     * an index among attached children, hence the subtraction of the first visible position.
     */
    private void calculateAlphaAndScale(androidx.recyclerview.widget.RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        ItemView lastItemView = (ItemView) layoutManager.getChildAt(layoutManager.findLastVisibleItemPosition() - firstVisiblePos);
        if (lastItemView != null) {
            int itemViewWidth = lastItemView.getWidth();
            // Pixels of the last item that lie inside the list; a negative value means the item
            // starts past the right edge, so nothing changes.
            int realLefOfLastItemView = recyclerView.getWidth() - lastItemView.getLeft();
            if (realLefOfLastItemView < 0) {
                return;
            }

            // For example, with a list 1000 px wide, an item at left 950 and an item width of 100,
            // the result is 50 / 100 = 0.5, so the label is half transparent. A value above 1
            // means the item is fully visible and keeps the alpha of 1 set by the listener.
            float scope = realLefOfLastItemView * 1.0f / itemViewWidth;
            if (scope > 1) {
                return;
            }

            TextView label = lastItemView.getTextView();
            if (label != null) {
                label.setAlpha(scope);
            }
        }
    }

    androidx.recyclerview.widget.RecyclerView.OnScrollListener mOnScrollListener = new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int childCount = layoutManager.getChildCount();
            // Reset every label to opaque first, so an item that was faded as the last one earlier
            // does not stay faded after scrolling. The cast expects every child to be an ItemView.
            for (int i = 0; i < childCount; i++) {
                ItemView itemView = (ItemView) layoutManager.getChildAt(i);
                if (itemView.getTextView() != null) {
                    itemView.getTextView().setAlpha(1.0f);
                }
            }

            calculateAlphaAndScale(recyclerView, layoutManager);
        }
    };
}
