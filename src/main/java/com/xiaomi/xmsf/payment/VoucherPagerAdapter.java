/*
 * Pager adapter over a fixed list of pre-built page views. Each page's view is added to the pager
 * when instantiated and removed by position when destroyed. The view itself serves as the page
 * key, so isViewFromObject is a plain identity check.
 */
package com.xiaomi.xmsf.payment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

class VoucherPagerAdapter extends PagerAdapter {
    final VoucherFragment voucherFragment;

    /**
     * Raw list whose elements must be Views, or the casts below throw; its size is the page count.
     */
    private List pages;

    public VoucherPagerAdapter(VoucherFragment fragment, List pages) {
        this.voucherFragment = fragment;
        this.pages = pages;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) pages.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = (View) pages.get(position);
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == ((View) object));
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
