package miuix.slidingwidget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Stand-in for the miuix sliding widget (not served): an on/off switch drawn as a sliding
 * button. A tap toggles it; the slider springs to the new end.
 */
public class SlidingButton extends CompoundButton {
    /** Hears only changes the user makes by tapping, not those set by code. */
    public interface OnPerformCheckedChangeListener {
        void onCheckedChanged(SlidingButton button, boolean isChecked);
    }

    private SlidingButtonHelper mHelper;
    private OnPerformCheckedChangeListener mOnPerformCheckedChangeListener;

    public SlidingButton(Context context) {
        this(context, null);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHelper = new SlidingButtonHelper(this);
        mHelper.initAnim();
        setBackground(null);
        setButtonDrawable(null);
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // The helper does not exist yet while the platform constructor sets the initial state.
        if (mHelper != null && changed) {
            mHelper.setChecked(checked, true);
        }
    }

    public void setOnPerformCheckedChangeListener(OnPerformCheckedChangeListener listener) {
        mOnPerformCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean wasChecked = isChecked();
        boolean handled = super.performClick();
        if (mOnPerformCheckedChangeListener != null && wasChecked != isChecked()) {
            mOnPerformCheckedChangeListener.onCheckedChanged(this, isChecked());
        }
        return handled;
    }

    @Override
    public void setPressed(boolean pressed) {
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (mHelper != null && changed) {
            mHelper.setPressed(pressed);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mHelper.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mHelper.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mHelper.draw(canvas);
    }
}
