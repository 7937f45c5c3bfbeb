package miuix.recyclerview.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the miuix card list (not served): draws a rounded card behind each run of rows
 * that a {@link CardGroupAdapter} puts in the same group. A row being dragged floats outside.
 */
public class CardItemDecoration extends RecyclerView.ItemDecoration {
    private final CardTouchHelperCallback mCallback;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mRadius;

    public CardItemDecoration(Context context, CardTouchHelperCallback callback) {
        mCallback = callback;
        mRadius = 16 * context.getResources().getDisplayMetrics().density;
        TypedValue value = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorBackgroundFloating, value, true);
        mPaint.setColor(!found ? 0xFFFFFFFF
                : value.resourceId != 0 ? context.getColor(value.resourceId) : value.data);
    }

    public CardItemDecoration(Context context) {
        this(context, null);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getAdapter() instanceof CardGroupAdapter)) {
            return;
        }
        CardGroupAdapter<?> adapter = (CardGroupAdapter<?>) parent.getAdapter();
        RecyclerView.ViewHolder dragging = mCallback != null ? mCallback.getDraggingViewHolder() : null;
        int runGroup = Integer.MIN_VALUE;
        boolean inRun = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION
                    || (dragging != null && dragging.itemView == child)) {
                continue;
            }
            int group = adapter.getItemViewGroup(position);
            if (inRun && group == runGroup) {
                mRect.union(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            } else {
                if (inRun) {
                    c.drawRoundRect(mRect, mRadius, mRadius, mPaint);
                }
                mRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                runGroup = group;
                inRun = true;
            }
        }
        if (inRun) {
            c.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        }
    }
}
