/*
 * Applies the number typed into a dialog's EditText to the owning preference when a dialog button
 * is clicked. Text equal to the blank text is ignored. Any other text is parsed and stored through
 * RecentsSettingsHelper.setValue if it lies within the preference's minimum and maximum; otherwise
 * a toast with a decoded message is shown. Static helpers return null or 0 when their
 * LauncherHelper.getGuard() test fails.
 */
package androidx.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.miui.home.launcher.LauncherHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsSettingsUtils;

class XMiuiSeekBarPreference$5 implements DialogInterface.OnClickListener {
    /**
     * Encoded toast text, decoded only in the out-of-range branch of onClick with an offset,
     * length and key derived there.
     */
    private static final short[] short_ = {3150, 3193, 3188, 3181, 3197, 3128, 3191, 3181, 3180, 3128, 3191, 3198, 3128,
            3178, 3193, 3190, 3199, 3197, 3129, 3129, 3129};
    final /* synthetic */ XMiuiSeekBarPreference this$0;
    /**
     * Input field captured at construction and read on every click; the listener never replaces
     * it.
     */
    private final /* synthetic */ EditText val$input;

    XMiuiSeekBarPreference$5(XMiuiSeekBarPreference this$0, EditText editText) {
        this.this$0 = this$0;
        this.val$input = editText;
    }

    public static short[] cloKKetBkKcaanBahPuKPloaoto() {
        return LauncherCommonUtils.getGuard() >= 0 ? short_ : null;
    }

    public static EditText lnBetKaPPBpphahaotacPa(Object listener) {
        return LauncherHelper.getGuard() >= 0 ? ((XMiuiSeekBarPreference$5) listener).val$input : null;
    }

    public static String oBkPKcatKhpuolKao(Object encoded, int offset, int length, int key) {
        return LauncherHelper.getGuard() > 0
                ? RecentsSettingsHelper.decodeString((short[]) encoded, offset, length, key) : null;
    }

    public static Context oealnhcKcaoaBKhtoKuBulo(Object preference) {
        return LauncherHelper.getGuard() > 0 ? ((Preference) preference).getContext() : null;
    }

    public static int olecPlpuBlanBuakKaoeuPKa(Object seed) {
        return LauncherHelper.getGuard() > 0 ? RecentsSettingsUtils.keyHash(seed) : 0;
    }

    public static XMiuiSeekBarPreference ponBaeataKouaBatate(Object listener) {
        return LauncherHelper.getGuard() >= 0 ? ((XMiuiSeekBarPreference$5) listener).this$0 : null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        XMiuiSeekBarPreference preference = ponBaeataKouaBatate(this);
        // The field's text is turned into a String before being compared and parsed.
        String newValue = RecentsSettingsHelper.asString(LauncherHelper.getEditTextText(lnBetKaPPBpphahaotacPa(this)));
        // Blank input returns at once, with no parse, no value change and no toast.
        if (!LauncherCommonUtils.textEquals(newValue, LauncherCommonUtils.getBlankText())) {
            int value = LauncherHelper.parseIntValue(newValue);
            // Both bounds are inclusive: with minimum 0 and maximum 100, input 100 or 0 is stored,
            // while 101 or -1 falls to the toast.
            if (value <= RecentsSettingsHelper.getMaxValue(preference)
                    && value >= LauncherHelper.getMinValue(preference)) {
                RecentsSettingsHelper.setValue(preference, value, true);
            } else {
                // Value out of range: show a long toast
                Context context = oealnhcKcaoaBKhtoKuBulo(ponBaeataKouaBatate(this));
                short[] encoded = cloKKetBkKcaanBahPuKPloaoto();
                // The key, offset and length are each a constant XORed with
                // RecentsSettingsUtils.keyHash of a different seed.
                int key = 0x1aab7c ^ olecPlpuBlanBuakKaoeuPKa(LauncherCommonUtils.getKeySeed());
                RecentsSettingsHelper.showToast(RecentsSettingsHelper.makeToast(context,
                        oBkPKcatKhpuolKao(encoded,
                        0xdc83 ^ olecPlpuBlanBuakKaoeuPKa(LauncherHelper.getEncodedKeyTwelve()),
                        0x1aaaf2 ^ olecPlpuBlanBuakKaoeuPKa(RecentsSettingsHelper.getLengthSeed()), key),
                        1));
            }
        }
    }
}
