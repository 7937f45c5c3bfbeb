package com.xiaomi.xmsf.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the balance page's list adapter (not served): one row per payment item, showing its label. */
public class MiliCenterAdapter extends BaseAdapter {
    /** A row of the list. */
    public static class Item {
        /** The kinds of rows. */
        public enum ItemType {
            PAY_ITEM
        }

        public final ItemType mType;

        public Item(ItemType type) {
            mType = type;
        }
    }

    private final Context mContext;
    private final List<PaymentItem> mItems = new ArrayList<>();

    public MiliCenterAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<PaymentItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PaymentItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        view.setText(getItem(position).mLabel);
        return view;
    }
}
