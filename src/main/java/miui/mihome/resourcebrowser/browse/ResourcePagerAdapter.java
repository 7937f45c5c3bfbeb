/*
 * Pager adapter that shows the owner's tab fragments by attaching and detaching them rather than
 * adding and removing them. instantiateItem and destroyItem add steps to one shared transaction,
 * which is opened when first needed. finishUpdate commits that transaction and runs it at once.
 * Page positions are indexes into owner.tabFragments.
 */
package miui.mihome.resourcebrowser.browse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ResourcePagerAdapter extends PagerAdapter {
    final ResourceTabActivity owner;
    private FragmentManager fragmentManager;
    /**
     * Holds the open transaction from the first attach or detach of an update until finishUpdate;
     * it is null otherwise.
     */
    private FragmentTransaction fragmentTransaction;

    public ResourcePagerAdapter(ResourceTabActivity owner) {
        this.owner = owner;
        fragmentManager = owner.getSupportFragmentManager();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) owner.tabFragments.get(position);
        fragmentTransaction.attach(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }
        fragmentTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (fragmentTransaction != null) {
            // Allowing state loss keeps the commit from throwing after the activity has saved its
            // state. The field is cleared so the next update begins a new transaction.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches an object when that fragment's view is the page view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getCount() {
        return owner.tabFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = owner.tabFragments.indexOf(object);
        // Fragments no longer in the list report POSITION_NONE so the pager drops them; every
        // other fragment reports its current index.
        return index < 0 ? POSITION_NONE : index;
    }
}
