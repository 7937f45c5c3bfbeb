/*
 * Trims the common prefix and suffix, fills a longest-common-subsequence table over the middle,
 * and lets DiffResult walk the matched pairs from the end, reporting the removals and insertions
 * between them and a change for each matched pair whose contents differ.
 */
package androidx.recyclerview.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the androidx DiffUtil (not served): finds the longest common subsequence of the two
 * lists (by areItemsTheSame) and reports the removals, insertions and content changes around it.
 */
public class DiffUtil {
    private DiffUtil() {
    }

    public static DiffResult calculateDiff(Callback cb) {
        return calculateDiff(cb, true);
    }

    /**
     * detectMoves is ignored and onMoved is never called, so a moved item comes out as a removal
     * plus an insertion, while the androidx DiffUtil reports moves when this is true.
     */
    public static DiffResult calculateDiff(Callback cb, boolean detectMoves) {
        int oldSize = cb.getOldListSize();
        int newSize = cb.getNewListSize();
        int prefix = 0;
        while (prefix < oldSize && prefix < newSize && cb.areItemsTheSame(prefix, prefix)) {
            prefix++;
        }
        int suffix = 0;
        while (suffix < oldSize - prefix && suffix < newSize - prefix
                && cb.areItemsTheSame(oldSize - 1 - suffix, newSize - 1 - suffix)) {
            suffix++;
        }
        int n = oldSize - prefix - suffix;
        int m = newSize - prefix - suffix;
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = cb.areItemsTheSame(prefix + i, prefix + j)
                        ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        List<int[]> matches = new ArrayList<>();
        for (int k = 0; k < prefix; k++) {
            matches.add(new int[] {k, k});
        }
        int i = 0;
        int j = 0;
        while (i < n && j < m) {
            if (cb.areItemsTheSame(prefix + i, prefix + j) && lcs[i][j] == lcs[i + 1][j + 1] + 1) {
                matches.add(new int[] {prefix + i, prefix + j});
                i++;
                j++;
            } else if (lcs[i + 1][j] >= lcs[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        for (int k = suffix; k > 0; k--) {
            matches.add(new int[] {oldSize - k, newSize - k});
        }
        return new DiffResult(cb, matches, oldSize, newSize);
    }

    /** Compares the items of an old and a new list by position. */
    public abstract static class Callback {
        public abstract int getOldListSize();

        public abstract int getNewListSize();

        public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

        public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);

        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            return null;
        }
    }

    /** Compares two items of a list. */
    public abstract static class ItemCallback<T> {
        public abstract boolean areItemsTheSame(T oldItem, T newItem);

        public abstract boolean areContentsTheSame(T oldItem, T newItem);

        public Object getChangePayload(T oldItem, T newItem) {
            return null;
        }
    }

    /** The matched items of a diff; hands the updates on in an order that keeps positions right. */
    public static class DiffResult {
        public static final int NO_POSITION = -1;
        private final Callback mCallback;
        private final List<int[]> mMatches;
        private final int mOldSize;
        private final int mNewSize;

        DiffResult(Callback callback, List<int[]> matches, int oldSize, int newSize) {
            mCallback = callback;
            mMatches = matches;
            mOldSize = oldSize;
            mNewSize = newSize;
        }

        public int convertOldPositionToNew(int oldListPosition) {
            for (int[] match : mMatches) {
                if (match[0] == oldListPosition) {
                    return match[1];
                }
            }
            return NO_POSITION;
        }

        public int convertNewPositionToOld(int newListPosition) {
            for (int[] match : mMatches) {
                if (match[1] == newListPosition) {
                    return match[0];
                }
            }
            return NO_POSITION;
        }

        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            dispatchUpdatesTo(new ListUpdateCallback() {
                @Override
                public void onInserted(int position, int count) {
                    adapter.notifyItemRangeInserted(position, count);
                }

                @Override
                public void onRemoved(int position, int count) {
                    adapter.notifyItemRangeRemoved(position, count);
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {
                    adapter.notifyItemMoved(fromPosition, toPosition);
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    adapter.notifyItemRangeChanged(position, count, payload);
                }
            });
        }

        public void dispatchUpdatesTo(ListUpdateCallback updateCallback) {
            int posOld = mOldSize;
            int posNew = mNewSize;
            for (int k = mMatches.size(); k >= 0; k--) {
                int o = k > 0 ? mMatches.get(k - 1)[0] : -1;
                int nw = k > 0 ? mMatches.get(k - 1)[1] : -1;
                int removed = posOld - o - 1;
                int inserted = posNew - nw - 1;
                if (removed > 0) {
                    updateCallback.onRemoved(o + 1, removed);
                }
                if (inserted > 0) {
                    updateCallback.onInserted(o + 1, inserted);
                }
                // Each differing pair is sent as its own one-item change, whereas androidx batches
                // adjacent updates into ranges.
                if (k > 0 && !mCallback.areContentsTheSame(o, nw)) {
                    updateCallback.onChanged(o, 1, mCallback.getChangePayload(o, nw));
                }
                posOld = o;
                posNew = nw;
            }
        }
    }
}
