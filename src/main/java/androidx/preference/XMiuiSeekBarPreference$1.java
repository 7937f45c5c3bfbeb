/*
 * Relays seek bar events to the owning XMiuiSeekBarPreference through static helpers. Each helper
 * acts only when its getGuard() test passes, and otherwise yields 0, null or false or does
 * nothing. A user drag hands the seek bar to tBuueettoaKoBoloohtau, and touch start and stop set
 * and clear mTrackingTouch. On release the value is pushed again if it differs from a stored
 * value, and then dependents are notified.
 */
package androidx.preference;

import android.widget.SeekBar;

import com.miui.home.launcher.LauncherHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatsHelper;
import com.miui.home.recents.settings.RecentsSettingsUtils;

class XMiuiSeekBarPreference$1 implements SeekBar.OnSeekBarChangeListener {
    /**
     * The preference this listener was created for, read back through loonnhKuknlalkanhpnhaP,
     * which returns it only when LauncherHelper.getGuard() > 0.
     */
    final /* synthetic */ XMiuiSeekBarPreference this$0;

    XMiuiSeekBarPreference$1(XMiuiSeekBarPreference this$0) {
        this.this$0 = this$0;
    }

    public static void aBkuaBkhKKKaptKPBhahau(Object preference, boolean disableDependents) {
        if (RecentsSettingsUtils.getGuard() >= 0) {
            ((XMiuiSeekBarPreference) preference).notifyDependencyChange(disableDependents);
        }
    }

    public static int aKeKBkKalnkeKohpKctlauol(Object preference) {
        return HotseatsHelper.getGuard() < 0
                ? XMiuiSeekBarPreference.access$400((XMiuiSeekBarPreference) preference) : 0;
    }

    public static int aoKahtaBBcaKtlaocBoKoKehaP(Object preference) {
        return RecentsSettingsUtils.getGuard() > 0
                ? XMiuiSeekBarPreference.access$300((XMiuiSeekBarPreference) preference) : 0;
    }

    /**
     * Assigns mTrackingTouch and returns the assigned value, so a false result can mean either a
     * cleared flag or a failed guard.
     */
    public static boolean hatoculBpanolPBaoPktntKakkauceK(Object preference, boolean trackingTouch) {
        return RecentsSettingsUtils.getGuard() >= 0
                ? (((XMiuiSeekBarPreference) preference).mTrackingTouch = trackingTouch)
                : false;
    }

    public static void kcanBkuclkPKchleBakKp(Object preference, Object seekBar) {
        if (LauncherHelper.getGuard() >= 0) {
            XMiuiSeekBarPreference.tBuueettoaKoBoloohtau((XMiuiSeekBarPreference) preference, (SeekBar) seekBar);
        }
    }

    public static XMiuiSeekBarPreference loonnhKuknlalkanhpnhaP(Object listener) {
        return LauncherHelper.getGuard() > 0 ? ((XMiuiSeekBarPreference$1) listener).this$0 : null;
    }

    public static int nKhpupckKaeehkcatunao(Object preference) {
        return HotseatsHelper.getGuard() <= 0
                ? XMiuiSeekBarPreference.access$200((XMiuiSeekBarPreference) preference) : 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes not made by the user are ignored here, so setting the progress from code does
        // not feed back into the preference.
        if (fromUser) {
            kcanBkuclkPKchleBakKp(loonnhKuknlalkanhpnhaP(this), seekBar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        hatoculBpanolPBaoPktntKakkauceK(loonnhKuknlalkanhpnhaP(this), true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        boolean disableDependents = false;
        // The tracking flag is cleared before the compare and push below, so that push runs with
        // tracking already off.
        hatoculBpanolPBaoPktntKakkauceK(loonnhKuknlalkanhpnhaP(this), false);
        // The seek bar progress is shifted by the access$200 value before comparing. For example,
        // progress 5 with an access$200 value of 10 gives 15, and the bar is pushed again only if
        // access$300 yields something other than 15.
        if (LauncherCommonUtils.getProgress(seekBar)
                + nKhpupckKaeehkcatunao(loonnhKuknlalkanhpnhaP(this))
                != aoKahtaBBcaKtlaocBoKoKehaP(loonnhKuknlalkanhpnhaP(this))) {
            kcanBkuclkPKchleBakKp(loonnhKuknlalkanhpnhaP(this), seekBar);
        }
        // Dependents are told to disable only when the access$400 and access$200 values match;
        // otherwise disableDependents keeps its initial false.
        aBkuaBkhKKKaptKPBhahau(loonnhKuknlalkanhpnhaP(this),
                aKeKBkKalnkeKohpKctlauol(loonnhKuknlalkanhpnhaP(this))
                == nKhpupckKaeehkcatunao(loonnhKuknlalkanhpnhaP(this)) ? true : disableDependents);
    }
}
