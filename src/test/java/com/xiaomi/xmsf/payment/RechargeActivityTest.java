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
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // The recharge screen shows its payment choices and waits for the user; nothing is paid.
        assertNotNull(activity.getSupportFragmentManager()
                .findFragmentByTag(RechargeFragment.class.getSimpleName()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
