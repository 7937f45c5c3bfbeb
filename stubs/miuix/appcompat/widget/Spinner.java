package miuix.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.SpinnerAdapter;

/**
 * Stand-in for the miuix appcompat library (not served): a spinner whose choices drop down in a
 * popup list under it; a pick selects the item and closes the popup.
 */
public class Spinner extends android.widget.Spinner {
    private ListPopupWindow mPopup;

    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (!(adapter instanceof ListAdapter)) {
            return super.performClick();
        }
        if (mPopup == null) {
            mPopup = new ListPopupWindow(getContext());
            mPopup.setAnchorView(this);
            mPopup.setModal(true);
            mPopup.setOnItemClickListener((parent, view, position, id) -> {
                setSelection(position);
                if (getOnItemClickListener() != null) {
                    performItemClick(view, position, id);
                }
                dismissPopup();
            });
        }
        mPopup.setAdapter((ListAdapter) adapter);
        mPopup.show();
        mPopup.setSelection(getSelectedItemPosition());
        return true;
    }

    private void dismissPopup() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        dismissPopup();
        super.onDetachedFromWindow();
    }
}
