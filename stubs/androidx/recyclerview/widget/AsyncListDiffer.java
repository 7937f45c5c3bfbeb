/*
 * Keeps what an adapter shows in step with each list given to submitList. The same list, null or a
 * first list apply at once; otherwise the diff runs on the background executor and is applied on
 * the main executor only if no later submit arrived, as the generation counter checks. Unlike
 * androidx, it offers no list listeners to hear when the current list changes.
 */
package androidx.recyclerview.widget;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for the androidx AsyncListDiffer (not served): diffs each submitted list against the
 * current one on the background executor and applies the result on the main executor.
 */
public class AsyncListDiffer<T> {
    private final ListUpdateCallback mUpdateCallback;
    private final AsyncDifferConfig<T> mConfig;
    private final Executor mMainThreadExecutor;
    private List<T> mList;
    private List<T> mReadOnlyList = Collections.emptyList();
    private int mMaxScheduledGeneration;

    public AsyncListDiffer(RecyclerView.Adapter adapter, DiffUtil.ItemCallback<T> diffCallback) {
        this(new AdapterCallback(adapter), new AsyncDifferConfig.Builder<>(diffCallback).build());
    }

    public AsyncListDiffer(ListUpdateCallback listUpdateCallback, AsyncDifferConfig<T> config) {
        mUpdateCallback = listUpdateCallback;
        mConfig = config;
        if (config.getMainThreadExecutor() != null) {
            mMainThreadExecutor = config.getMainThreadExecutor();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            mMainThreadExecutor = handler::post;
        }
    }

    public List<T> getCurrentList() {
        return mReadOnlyList;
    }

    public void submitList(List<T> newList) {
        submitList(newList, null);
    }

    public void submitList(final List<T> newList, final Runnable commitCallback) {
        final int runGeneration = ++mMaxScheduledGeneration;
        if (newList == mList) {
            if (commitCallback != null) {
                commitCallback.run();
            }
            return;
        }
        if (newList == null) {
            int countRemoved = mList.size();
            mList = null;
            mReadOnlyList = Collections.emptyList();
            mUpdateCallback.onRemoved(0, countRemoved);
            if (commitCallback != null) {
                commitCallback.run();
            }
            return;
        }
        if (mList == null) {
            mList = newList;
            mReadOnlyList = Collections.unmodifiableList(newList);
            mUpdateCallback.onInserted(0, newList.size());
            if (commitCallback != null) {
                commitCallback.run();
            }
            return;
        }
        final List<T> oldList = mList;
        mConfig.getBackgroundThreadExecutor().execute(() -> {
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return oldList.size();
                }

                @Override
                public int getNewListSize() {
                    return newList.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    T oldItem = oldList.get(oldItemPosition);
                    T newItem = newList.get(newItemPosition);
                    if (oldItem != null && newItem != null) {
                        return mConfig.getDiffCallback().areItemsTheSame(oldItem, newItem);
                    }
                    return oldItem == null && newItem == null;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    T oldItem = oldList.get(oldItemPosition);
                    T newItem = newList.get(newItemPosition);
                    if (oldItem != null && newItem != null) {
                        return mConfig.getDiffCallback().areContentsTheSame(oldItem, newItem);
                    }
                    return oldItem == null && newItem == null;
                }

                @Override
                public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                    T oldItem = oldList.get(oldItemPosition);
                    T newItem = newList.get(newItemPosition);
                    return oldItem == null || newItem == null ? null
                            : mConfig.getDiffCallback().getChangePayload(oldItem, newItem);
                }
            });
            mMainThreadExecutor.execute(() -> {
                if (mMaxScheduledGeneration == runGeneration) {
                    mList = newList;
                    mReadOnlyList = Collections.unmodifiableList(newList);
                    result.dispatchUpdatesTo(mUpdateCallback);
                    if (commitCallback != null) {
                        commitCallback.run();
                    }
                }
            });
        });
    }

    /** Hands list updates on to an adapter. */
    private static final class AdapterCallback implements ListUpdateCallback {
        private final RecyclerView.Adapter mAdapter;

        AdapterCallback(RecyclerView.Adapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onInserted(int position, int count) {
            mAdapter.notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            mAdapter.notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            mAdapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            mAdapter.notifyItemRangeChanged(position, count, payload);
        }
    }
}
