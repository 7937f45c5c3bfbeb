/*
 * Drives RechargeActivity through Robolectric. After setup, the screen must hold a
 * RechargeFragment tagged with its simple class name, stay open and launch nothing. Tapping the
 * voucher choice must bring up a view titled with the voucher_input string. Tapping the view
 * titled voucher_exchange must move the tab pager to its second page and show a list.
 */
package com.xiaomi.xmsf.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @Test
    public void rechargeOpensOnItsChoiceOfPaymentWithoutPaying() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its fragments are attached and its views are laid out before the checks.
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // The recharge screen shows its payment choices and waits for the user; nothing is paid.
        assertNotNull(activity.getSupportFragmentManager()
                .findFragmentByTag(RechargeFragment.class.getSimpleName()));
        assertFalse(activity.isFinishing());
        // A null here means no activity was launched, so no payment screen was opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theVoucherChoiceOpensItsTwoTabsAndATapOnTheSecondShowsTheExchangePage() {
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        com.miui.home.launcher.LauncherStartTest.tap(activity, activity.findViewById(com.miui.home.R.id.voucher));
        // Views are searched from the decor view, because it also covers the action bar and not
        // just the content view.
        android.view.View bar = activity.getWindow().getDecorView();
        assertNotNull(com.miui.home.launcher.LauncherStartTest.titled(bar, activity.getString(com.miui.home.R.string.voucher_input)));

        // The tabs stand on the activity's action bar, where a finger reaches them.
        com.miui.home.launcher.LauncherStartTest.tap(activity, com.miui.home.launcher.LauncherStartTest.titled(bar, activity.getString(com.miui.home.R.string.voucher_exchange)));
        // The tab pages sit in a ViewPager with the id android.R.id.tabcontent. Its item 1 is the
        // second tab, the one just tapped.
        android.support.v4.view.ViewPager pages = activity.findViewById(android.R.id.tabcontent);
        org.junit.Assert.assertEquals(1, pages.getCurrentItem());
        // The exchange page counts as shown once a view with android.R.id.list can be found.
        assertNotNull(activity.findViewById(android.R.id.list));
    }
}
