/*
 * Builds a two-tab voucher screen: the action bar switches to tab navigation with a voucher-input
 * tab and an exchange tab, and a ViewPager holds one inflated page for each. Tab selection and
 * page swipes are handled by TabSelectListener and PageChangeHandler, both bound to this fragment.
 * onCreateView must run first, because it stores the inflater and the pager that onActivityCreated
 * uses. onDestroyView removes the tabs and puts the activity's action bar back into standard
 * navigation.
 */
package com.xiaomi.xmsf.payment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.miui.home.R;

import java.util.ArrayList;

/**
 * Fragment with tabs to input a voucher number or to exchange vouchers.
 */
public class VoucherFragment extends SherlockFragment {
    ActionBar actionBar; // The action bar for voucher page

    ViewPager viewPager; //The view pager object

    private VoucherPagerAdapter pagerAdapter; // pager adapter for used by view pagers
    private ViewPager.OnPageChangeListener pageChangeHandler = new PageChangeHandler(this);
    private ActionBar.TabListener tabListener = new TabSelectListener(this);
    private LayoutInflater mInflater;

    /**
     * Tabs are added in call order, so VOUCHER gets tab index 0 and EXCHANGE index 1, matching
     * their enum ordinals and the order of the pages below.
     */
    private void addTab(TabState state, int textId) {
        ActionBar.Tab tab = actionBar.newTab();
        tab.setTag(state);
        tab.setText(textId);
        tab.setTabListener(tabListener);
        actionBar.addTab(tab);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();

        // Missing arguments or a missing "tab" key both select tab 0, the voucher-input tab.
        int initTab = args != null ? args.getInt("tab", 0) : 0;
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        addTab(TabState.VOUCHER, R.string.voucher_input);
        addTab(TabState.EXCHANGE, R.string.voucher_exchange);
        ArrayList<View> pages = new ArrayList<View>();

        pages.add(mInflater.inflate(R.layout.voucher, null));
        pages.add(mInflater.inflate(R.layout.voucher_exchange, null));
        pagerAdapter = new VoucherPagerAdapter(this, pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeHandler);

        actionBar.setSelectedNavigationItem(initTab);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.title_voucher);
        ((RechargeActivity)getActivity()).setBackEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        View root = inflater.inflate(R.layout.voucher_tab, container, false);
        viewPager = (ViewPager) root.findViewById(android.R.id.tabcontent);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        actionBar.removeAllTabs();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * The tabs of the voucher page.
     */
    public enum TabState {
        VOUCHER,
        EXCHANGE;

        /**
         * Maps an index back by ordinal: 0 gives VOUCHER, 1 gives EXCHANGE, and any other value,
         * such as -1 or 2, throws IllegalArgumentException.
         */
        public static TabState fromInt(int value) {
            if (VOUCHER.ordinal() == value) {
                return VOUCHER;
            } else if (EXCHANGE.ordinal() == value) {
                return EXCHANGE;
            }
            throw new IllegalArgumentException("Invalid value for tab state: " + value);
        }
    }
}
