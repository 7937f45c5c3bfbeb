package miui.telephony;

import android.content.Intent;

import com.android.internal.telephony.PhoneConstants;

/** Stand-in for the OS subscription manager: works through the framework's subscription manager. */
public class SubscriptionManager {
    private static final SubscriptionManager sInstance = new SubscriptionManager();

    public static SubscriptionManager getDefault() {
        return sInstance;
    }

    /** The SIM slot of the default data subscription, or -1 when there is none. */
    public int getDefaultDataSlotId() {
        return android.telephony.SubscriptionManager.getSlotIndex(
                android.telephony.SubscriptionManager.getDefaultDataSubscriptionId());
    }

    public static void putPhoneIdExtra(Intent intent, int phoneId) {
        intent.putExtra(PhoneConstants.PHONE_KEY, phoneId);
    }

    public static void putSlotIdPhoneIdAndSubIdExtra(Intent intent, int slotId, int phoneId, int subId) {
        intent.putExtra(PhoneConstants.SLOT_KEY, slotId);
        intent.putExtra(android.telephony.SubscriptionManager.EXTRA_SLOT_INDEX, slotId);
        intent.putExtra(PhoneConstants.PHONE_KEY, phoneId);
        intent.putExtra(PhoneConstants.SUBSCRIPTION_KEY, subId);
        intent.putExtra(android.telephony.SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, subId);
    }
}
