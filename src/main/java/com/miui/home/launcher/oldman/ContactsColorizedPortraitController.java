/*
 * Pools nine portrait indices so contact shortcuts can get distinct colored placeholder images.
 * The constructor fills the pool with 0 to 8. requestOnePortraitNum takes an index, usePortraitNum
 * removes one already held, and releasePortraitNum puts one back. The static
 * getPortraitDrawableRes maps an index to its drawable.
 */
package com.miui.home.launcher.oldman;

import com.miui.home.app.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ContactsColorizedPortraitController {

    /**
     * This is a synchronized list because icon loads reach it from background tasks. The
     * check-then-remove in requestOnePortraitNum still needs the explicit lock.
     */
    private List<Integer> mUnusedPortraitsNum = Collections.synchronizedList(new LinkedList<>());

    private static final int[] PORTRAIT_DRAWABLE_RES_ID = new int[]{
            R.drawable.contacts_default_portrait0,
            R.drawable.contacts_default_portrait1,
            R.drawable.contacts_default_portrait2,
            R.drawable.contacts_default_portrait3,
            R.drawable.contacts_default_portrait4,
            R.drawable.contacts_default_portrait5,
            R.drawable.contacts_default_portrait6,
            R.drawable.contacts_default_portrait7,
            R.drawable.contacts_default_portrait8
    };

    public ContactsColorizedPortraitController() {
        for (int i = 0; i < PORTRAIT_DRAWABLE_RES_ID.length; i++) {
            mUnusedPortraitsNum.add(i);
        }
    }

    public static int getPortraitDrawableRes(int portraitNum) {
        // Out-of-range numbers fall back to portrait 0, so -1 (unassigned) and 9 both give the
        // first drawable.
        return PORTRAIT_DRAWABLE_RES_ID[isPortraitNumValid(portraitNum) ? portraitNum : 0];
    }

    public void releasePortraitNum(int portraitNum) {
        if (isPortraitNumValid(portraitNum)) {
            // There is no duplicate check, so releasing an index twice leaves two copies in the
            // pool.
            mUnusedPortraitsNum.add(portraitNum);
        }
    }

    public int requestOnePortraitNum() {
        synchronized (mUnusedPortraitsNum) {
            // When all nine are taken, 0 is returned, so portraits repeat rather than fail.
            if (mUnusedPortraitsNum.isEmpty()) {
                return 0;
            }
            // Takes the head. Released numbers go to the tail, so a fresh controller hands out 0,
            // 1, 2 in order.
            return mUnusedPortraitsNum.remove(0);
        }
    }

    public void usePortraitNum(int portraitNum) {
        // Integer.valueOf makes this a remove by value, not by position. It removes only the first
        // copy and does nothing if the index is absent.
        mUnusedPortraitsNum.remove(Integer.valueOf(portraitNum));
    }

    private static boolean isPortraitNumValid(int portraitNum) {
        return portraitNum >= 0 && portraitNum < PORTRAIT_DRAWABLE_RES_ID.length;
    }
}
