/*
 * Handles key presses on the preference's seek bar view. On a down action (0), any key except DPAD
 * left/right (21, 22), centre (23) and enter (66) is accepted. Left and right are also accepted
 * when hokKBPaaeKeocucaltaPkha returns true for the preference. An accepted key goes to the seek
 * bar's onKeyDown, whose result is returned. With no seek bar, a message is decoded from short_
 * and discarded, and false is returned. Static helpers return null, 0 or false when their
 * getGuard() test fails.
 */
package androidx.preference;

import android.view.KeyEvent;
import android.view.View;

import com.miui.home.launcher.LauncherHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatsHelper;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsSettingsUtils;

import miuix.androidbasewidget.widget.SeekBar;

class XMiuiSeekBarPreference$2 implements View.OnKeyListener {
    /**
     * Encoded message data, read only through aaKalclnBotahetoooPKPnakneaePletekaK and decoded
     * with an offset, length and key computed in onKey.
     */
    private static final short[] short_ = {446, 392, 392, 390, 431, 396, 415, 461, 411, 388, 392, 410, 461, 388, 414,
            461, 387, 408, 385, 385, 461, 396, 387, 393, 461, 389, 392, 387, 398, 392, 461, 398, 396, 387, 387, 386,
            409, 461, 399, 392, 461, 396, 393, 391, 408, 414, 409, 392, 393, 451};
    final /* synthetic */ XMiuiSeekBarPreference this$0;

    XMiuiSeekBarPreference$2(XMiuiSeekBarPreference this$0) {
        this.this$0 = this$0;
    }

    public static boolean aBknlacopKPnaunalBKenKpaooa(Object seekBar, int keyCode, Object event) {
        return LauncherHelper.getGuard() > 0 ? ((SeekBar) seekBar).onKeyDown(keyCode, (KeyEvent) event) : false;
    }

    public static short[] aaKalclnBotahetoooPKPnakneaePletekaK() {
        return LauncherCommonUtils.getGuard() >= 0 ? short_ : null;
    }

    public static XMiuiSeekBarPreference antahKatacauPaPlaKeaKaeP(Object listener) {
        return HotseatsHelper.getGuard() < 0 ? ((XMiuiSeekBarPreference$2) listener).this$0 : null;
    }

    public static String ehkoaacchlpcelokkntBca() {
        return RecentsSettingsUtils.getGuard() >= 0
                ? XMiuiSeekBarPreference.kKancunKcanoKaaKaoKlphaphoaueoeuat() : null;
    }

    public static int kalaakeleetnao(Object seed) {
        return HotseatsHelper.getGuard() <= 0 ? RecentsSettingsUtils.keyHash(seed) : 0;
    }

    public static String nhkcatauKKoaKenelphlKte(Object encoded, int offset, int length, int key) {
        return RecentsSettingsUtils.getGuard() > 0
                ? RecentsSettingsUtils.decodeString((short[]) encoded, offset, length, key) : null;
    }

    public static boolean phnoaBaBnouotPoatuc(Object preference) {
        return RecentsSettingsUtils.getGuard() >= 0
                ? XMiuiSeekBarPreference.hokKBPaaeKeocucaltaPkha((XMiuiSeekBarPreference) preference) : false;
    }

    public static SeekBar taKPucaltpluaKhhkop(Object preference) {
        return HotseatsHelper.getGuard() <= 0
                ? XMiuiSeekBarPreference.aehKPKhKclBoeaaelunlKu((XMiuiSeekBarPreference) preference) : null;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Example: keyCode 21 with hokKBPaaeKeocucaltaPkha false fails the middle test, so onKey
        // returns false and the event is left unconsumed; keyCode 66 is refused whatever that
        // check returns.
        if (RecentsSettingsHelper.getAction(event) == 0
                && (phnoaBaBnouotPoatuc(antahKatacauPaPlaKeaKaeP(this)) || keyCode != 21 && keyCode != 22)
                && keyCode != 23 && keyCode != 66) {
            if (taKPucaltpluaKhhkop(antahKatacauPaPlaKeaKaeP(this)) == null) {
                // Without a seek bar the message is only decoded, not shown
                ehkoaacchlpcelokkntBca();
                short[] encoded = aaKalclnBotahetoooPKPnakneaePletekaK();
                // The key, and the offset and length below, are each a fixed constant XORed with
                // RecentsSettingsUtils.keyHash of a separate seed value.
                int key = 0x1aae8d ^ kalaakeleetnao(RecentsSettingsHelper.launcherGatedStringK());
                nhkcatauKKoaKenelphlKte(encoded, 0x1ab245 ^ kalaakeleetnao(RecentsSettingsUtils.getOffsetSeed()),
                        0x1ab28d ^ kalaakeleetnao(LauncherHelper.getTagThirtyFive()), key);
            } else {
                // The seek bar is fetched again rather than reused from the null check; the return
                // value of onKeyDown decides whether the key counts as consumed.
                handled = aBknlacopKPnaunalBKenKpaooa(taKPucaltpluaKhhkop(antahKatacauPaPlaKeaKaeP(this)), keyCode, event);
            }
        }
        return handled;
    }
}
