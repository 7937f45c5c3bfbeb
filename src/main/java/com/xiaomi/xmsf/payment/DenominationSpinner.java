/*
 * Shows a title/value row that opens a single-choice dialog of denomination amounts, remembers the
 * chosen amount and reports it to a DenominationListener. setDenominations fills the demons list
 * and the parallel items labels, and resets the row to its unselected title. A click that no other
 * click listener handles opens the dialog, whose item clicks go to a SpinnerItemClickListener
 * built with this spinner.
 */
package com.xiaomi.xmsf.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;

import java.util.ArrayList;

/**
 * View to show/select denominations
 */
public class DenominationSpinner extends LinearLayout {
    private DialogInterface.OnClickListener mOnClickListener = new SpinnerItemClickListener(this);

    private DenominationListener selectListener;

    private TextView titleView;
    private TextView valueView;
    private CharSequence[] items;

    private ArrayList demons = new ArrayList();
    private Long selected;
    private int selectedIndex;

    public DenominationSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.denoms_spinner, this, true);
        setClickable(true);
    }

    /**
     * position indexes into demons and must be in range, or ArrayList.get throws. The listener is
     * told only after the views show the new amount.
     */
    final void setSelection(int position) {
        selectedIndex = position;
        selected = (Long) demons.get(position);
        titleView.setText(R.string.prepaid_picker_title_selected);
        valueView.setVisibility(View.VISIBLE);
        valueView.setText(mContext.getString(R.string.recharge_denomination, selected));
        if (selectListener != null)
            selectListener.onDenominationSelected(selected);
    }

    public void setSelectListener(DenominationListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setDenominations(long[] demons) {
        // A null array is ignored, which keeps the previous amounts and selection.
        if (demons == null)
            return;
        this.demons = new ArrayList();
        // items holds display labels at the same indexes as demons, so a dialog position maps
        // directly to an amount.
        items = new CharSequence[demons.length];
        for (int i = 0; i < demons.length; i++) {
            this.demons.add(demons[i]);
            items[i] = mContext.getString(R.string.recharge_denomination, demons[i]);
        }

        selected = null;
        // A value of -1 leaves no choice checked the next time the dialog opens.
        selectedIndex = -1;
        titleView.setText(R.string.prepaid_picker_title_default);
        valueView.setVisibility(View.GONE);
    }

    public Long getSelected() {
        return selected;
    }

    @Override
    protected void onFinishInflate() {
        // titleView and valueView are bound only here, so setDenominations and setSelection need
        // inflation to have finished first.
        titleView = (TextView) findViewById(R.id.title);
        valueView = (TextView) findViewById(R.id.value);
    }

    @Override
    public boolean performClick() {
        // super.performClick returns true only when an attached OnClickListener was called; the
        // dialog opens only when that did not happen.
        boolean handled = super.performClick();
        if (!handled) {
            handled = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.prepaid_picker_title_default);
            builder.setSingleChoiceItems(items, selectedIndex, mOnClickListener);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        return handled;
    }

}
