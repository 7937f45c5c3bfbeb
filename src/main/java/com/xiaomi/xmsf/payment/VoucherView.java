package com.xiaomi.xmsf.payment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;

/**
 * A view used to show a interface for user to input voucher number.
 */
public class VoucherView extends LinearLayout {
    private TextView rechargeOtherText; // Recharge other amount text view
    EditText voucherEdit;
    Button rechargeButton;
    RechargeActivity activity; // The recharge activity

    private View.OnClickListener rechargeListener = new VoucherRechargeListener(this); // Click listener for recharge button
    private View.OnClickListener otherRechargeListener = new OtherRechargeListener(this); // Click listener for other input

    public VoucherView(Context context) {
        super(context);
        // Every constructor casts the context, so this view requires a RechargeActivity host.
        activity = (RechargeActivity) context;
    }

    public VoucherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (RechargeActivity) context;
    }

    public VoucherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (RechargeActivity) context;
    }

    /**
     * Show a specific error string resource with progress fragment.
     *
     * @param resId The string resource id to be show.
     */
    final void showErrorRes(int resId) {
        // The string is resolved through the host activity, then shown the same way as
        // showError().
        String error = activity.getString(resId);
        showError(error);
    }

    /**
     * Show recharge order with progress fragment
     *
     * @param rechargeId   The order's number
     * @param denomination The order's amount
     */
    final void showRecharge(final String rechargeId, final long denomination) {
        // An existing RechargeProgressFragment under its class-name tag is reused; otherwise a new
        // one is created. Its arguments bundle is refilled either way.
        FragmentManager fm = activity.getSupportFragmentManager();
        RechargeProgressFragment fragment = (RechargeProgressFragment) fm
                .findFragmentByTag(RechargeProgressFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new RechargeProgressFragment();
        }
        // Asks the progress fragment to query the recharge at once by rechargeId. The fragment is
        // shown with addToBackStak set to true.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        } else {
            args.clear();
        }
        args.putLong("payment_denomination", denomination);
        args.putString("payment_recharge_id", rechargeId);
        args.putBoolean("payment_query_immediate", true);
        activity.showFragment(fragment, true);
    }

    /**
     * Show a error message in progress fragment.
     *
     * @param error The message to be show.
     */
    final void showError(final String error) {
        FragmentManager fm = activity.getSupportFragmentManager();
        RechargeProgressFragment fragment = (RechargeProgressFragment) fm
                .findFragmentByTag(RechargeProgressFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new RechargeProgressFragment();
        }
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        } else {
            args.clear();
        }
        // Status 2 with payment_back_to_init set to false. No amount is passed, unlike
        // DenominationFragment.showError().
        args.putInt("payment_status", 2);
        args.putString("payment_error", error);
        args.putBoolean("payment_back_to_init", false);
        activity.showFragment(fragment, true);
    }

    @Override
    protected void onFinishInflate() {
        // Assumes the layout has these ids. A missing button or link throws when its listener is
        // set.
        voucherEdit = (EditText) findViewById(R.id.voucher_edit);
        rechargeButton = (Button) findViewById(R.id.button_recharge);
        rechargeOtherText = (TextView) findViewById(R.id.recharge_other);
        rechargeOtherText.getPaint().setUnderlineText(true);
        rechargeButton.setOnClickListener(rechargeListener);
        rechargeOtherText.setOnClickListener(otherRechargeListener);
    }
}
