package com.xiaomi.xmsf.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miui.home.R;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the voucher list adapter (not served): one voucher item view per voucher. */
class VoucherListAdapter extends BaseAdapter {
    private final RechargeActivity mActivity;
    private final List<Voucher> mVouchers = new ArrayList<>();
    private ItemCallback mCallback;

    VoucherListAdapter(RechargeActivity activity) {
        mActivity = activity;
    }

    void setCallback(ItemCallback callback) {
        mCallback = callback;
    }

    void remove(int position) {
        if (position >= 0 && position < mVouchers.size()) {
            mVouchers.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mVouchers.size();
    }

    @Override
    public Voucher getItem(int position) {
        return mVouchers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VoucherListItem item = convertView instanceof VoucherListItem ? (VoucherListItem) convertView
                : (VoucherListItem) LayoutInflater.from(mActivity).inflate(R.layout.voucher_list_item, parent, false);
        Voucher voucher = getItem(position);
        item.initViews(voucher);
        item.setCallback(mCallback);
        item.bind(position, voucher);
        return item;
    }
}
