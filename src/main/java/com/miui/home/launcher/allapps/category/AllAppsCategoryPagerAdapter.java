/*
 * Supplies one CategoryAppListFragment page per category to a view pager, built from a private
 * copy of the category list. Fragments are tagged by category id rather than by position, so a
 * page's fragment can still be found after categories are reordered. getItemPosition moves
 * existing pages to their category's new index, or drops them when the category is gone. The
 * lookup methods find live fragments through the fragment manager using the same tag scheme.
 */
package com.miui.home.launcher.allapps.category;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.miui.home.data.CategoryInfo;
import com.miui.home.launcher.allapps.category.fragment.CategoryAppListFragment;
import com.miui.home.library.view.viewpager.FragmentPagerAdapter;

import java.util.ArrayList;

public class AllAppsCategoryPagerAdapter extends FragmentPagerAdapter {
    private final int mViewPagerId;
    private final FragmentManager mFragmentManager;

    private ArrayList<CategoryInfo> mCategoryList = new ArrayList<>();

    AllAppsCategoryPagerAdapter(final FragmentManager fm, int viewPagerId) {
        super(fm);
        mFragmentManager = fm;
        mViewPagerId = viewPagerId;
    }

    void setCategoryList(ArrayList<CategoryInfo> categoryList) {
        // Copying into the owned list keeps later changes to the caller's list from affecting the
        // pager. notifyDataSetChanged makes the pager call getItemPosition for each existing page.
        mCategoryList.clear();
        mCategoryList.addAll(categoryList);
        notifyDataSetChanged();
    }

    ArrayList<CategoryInfo> getCategoryList() {
        return mCategoryList;
    }

    @Override
    public Fragment getItem(int position) {
        CategoryInfo info = mCategoryList.get(position);
        return CategoryAppListFragment.newInstance(info);
    }

    ICategoryView getCategoryViewByIndex(int index) {
        // The index must be below getCount(), because makeFragmentName reads it as a list
        // position. The count check only covers the empty list.
        return getCount() > 0 ? (ICategoryView) mFragmentManager.findFragmentByTag(makeFragmentName(mViewPagerId, index)) : null;
    }

    ICategoryView getCategoryViewByCategoryId(int categoryId) {
        // Returns null when no fragment for that category id has been created yet.
        return (ICategoryView) mFragmentManager.findFragmentByTag(makeFragmentNameByCategoryId(mViewPagerId, categoryId));
    }

    int getPageIndex(int categoryId) {
        // Scans the created fragments rather than the list, so a category whose page was never
        // built yields -1 even when it is in the list.
        for (int index = 0; index < getCount(); index++) {
            ICategoryView categoryView = getCategoryViewByIndex(index);
            if (categoryView != null && categoryView.getCategoryId() == categoryId) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCategoryList.get(position).getCategoryName();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page object is cast to ICategoryView. Example: if category 7 moves from index 2 to
        // 0, its page reports 0; if it was removed, POSITION_NONE tells the pager to destroy the
        // page.
        int categoryId = ((ICategoryView) object).getCategoryId();
        for (int i = 0; i < mCategoryList.size(); i++) {
            if (mCategoryList.get(i).getCategoryId() == categoryId) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    protected String makeFragmentName(int viewId, long id) {
        // The id is read as an index into the category list and replaced by that category's id.
        // Example: pager 5 with category 42 at index 1 gives "android:switcher:5:42".
        return makeFragmentNameByCategoryId(viewId, mCategoryList.get((int) id).getCategoryId());
    }

    private String makeFragmentNameByCategoryId(int viewPagerId, int categoryId) {
        return "android:switcher:" + viewPagerId + ":" + categoryId;
    }
}
