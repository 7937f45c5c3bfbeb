/*
 * Backs pager pages with fragments. Between the pager's startUpdate and finishUpdate, every
 * instantiateItem and destroyItem call is collected into one fragment transaction. That
 * transaction reattaches a fragment found under the page's tag, adds a new one from getItem, or
 * detaches pages that leave range so their fragments stay in the manager. setPrimaryItem moves the
 * user-visible hint to the current page's fragment. The container needs a view id, because both
 * the tag and the add target are built from it.
 */
package com.miui.home.library.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Pager adapter whose pages are fragments. A page's fragment is kept in the fragment manager
 * under a name made from the pager id and the page id, detached when the page goes away and
 * attached again when it comes back.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    /**
     * The transaction shared by instantiateItem and destroyItem. It is opened on first use and
     * committed and cleared in finishUpdate.
     */
    private FragmentTransaction mCurTransaction;
    /**
     * The fragment last marked user-visible, or null once that page is destroyed.
     */
    private Fragment mCurrentPrimaryItem;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /** A new fragment for the page. */
    public abstract Fragment getItem(int position);

    /** The id the page's fragment name is made from; the position by default. */
    public long getItemId(int position) {
        return position;
    }

    protected String makeFragmentName(int viewId, long id) {
        // Container id 5 and page id 2 give "android:switcher:5:2". If a page's id changes, its
        // old fragment is no longer found and a new one is added.
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String name = makeFragmentName(container.getId(), getItemId(position));
        // A fragment detached earlier keeps its tag in the manager, so it is reattached instead of
        // created again.
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // Every page other than the current one starts hidden, and setPrimaryItem later marks the
        // right one visible.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching, rather than removing, keeps the fragment and its state in the manager for
        // when the page returns.
        mCurTransaction.detach((Fragment) object);
        if (object == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // The commit runs at once, so the fragments' views are in the container before the
            // pager lays it out. Allowing state loss keeps it from throwing after the host's state
            // has been saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A child view belongs to a page when it is that fragment's root view.
        return ((Fragment) object).getView() == view;
    }
}
