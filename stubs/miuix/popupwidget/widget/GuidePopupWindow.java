package miuix.popupwidget.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the miuix popup widgets (not served): a tip bubble next to an anchor view, closed
 * by a tap outside. The arrow mode says where the bubble's arrow points: {@link #ARROW_TOP} puts
 * the bubble under the anchor, any other mode above it.
 */
public class GuidePopupWindow extends PopupWindow {
    public static final int ARROW_BOTTOM = 0;
    public static final int ARROW_TOP = 8;

    private final Context mContext;
    private final TextView mText;
    private int mArrowMode = ARROW_TOP;

    public GuidePopupWindow(Context context) {
        super(context);
        mContext = context;
        float density = context.getResources().getDisplayMetrics().density;
        mText = new TextView(context);
        int pad = Math.round(12 * density);
        mText.setPadding(pad, pad, pad, pad);
        mText.setTextColor(0xFFFFFFFF);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(0xE6000000);
        bubble.setCornerRadius(12 * density);
        mText.setBackground(bubble);
        setContentView(mText);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setArrowMode(int mode) {
        mArrowMode = mode;
    }

    public int getArrowMode() {
        return mArrowMode;
    }

    public void setGuideText(CharSequence text) {
        mText.setText(text);
    }

    public void setGuideText(int textResId) {
        setGuideText(mContext.getText(textResId));
    }

    /** Shows the bubble at the offset from the anchor, on the side the arrow mode picks. */
    public void show(View anchor, int xOffset, int yOffset) {
        if (mArrowMode == ARROW_TOP) {
            showAsDropDown(anchor, xOffset, yOffset);
            return;
        }
        mText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(anchor, xOffset, yOffset - anchor.getHeight() - mText.getMeasuredHeight());
    }
}
