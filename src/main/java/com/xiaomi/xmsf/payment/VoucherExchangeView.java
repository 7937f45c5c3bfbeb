/*
 * Shows a list of exchangeable vouchers. Once its layout is inflated, it looks up its list,
 * progress and error views, attaches a VoucherListAdapter whose item callback is an
 * ExchangeItemListener bound to this view, and starts a LoadVouchersTask to fill the list. Every
 * constructor casts its context to RechargeActivity, so the view can only be inflated inside that
 * activity, or the cast throws.
 */
package com.xiaomi.xmsf.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.home.R;

public class VoucherExchangeView extends LinearLayout {
    RechargeActivity activity; // The recharge activity
    ListView listView;
    VoucherListAdapter adapter;
    private ItemCallback adapterCallback = new ExchangeItemListener(this);
    protected ProgressBar mProgressBar;
    protected TextView errorText;
    /**
     * The view to show when the list is empty
     */
    protected View mEmptyView;

    public VoucherExchangeView(Context context) {
        super(context);
        activity = (RechargeActivity) context;
    }

    public VoucherExchangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (RechargeActivity) context;
    }

    public VoucherExchangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (RechargeActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        listView = (ListView) findViewById(android.R.id.list);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        errorText = (TextView) findViewById(R.id.error);
        mEmptyView = findViewById(R.id.empty);
        // The list puts mEmptyView in its own place whenever the adapter reports no items.
        listView.setEmptyView(mEmptyView);
        adapter = new VoucherListAdapter(activity);
        adapter.setCallback(adapterCallback);
        listView.setAdapter(adapter);
        LoadVouchersTask task = new LoadVouchersTask(this);
        // Loading starts after the adapter is attached, so the task finds the adapter and views
        // already in place.
        task.execute();
    }
}
