/*
 * Builds the picker's views in code: a preview strip, hue (0–360), saturation (0–100), brightness
 * (0–100) and alpha (0–255) sliders, a hex field and an OK button. The colour lives in mHsv and
 * mAlpha. Slider drags and hex edits write that state, and showColor then repaints the preview and
 * rewrites the hex text. getColor builds the result from the state and forces full opacity unless
 * the alpha slider is shown. mUpdating keeps showColor's own hex writes from being parsed back in
 * as if the user had typed them.
 */
package androidx.preference;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Dialog that edits a colour with hue, saturation, brightness and (optionally) alpha sliders, and
 * optionally as a hex value; OK hands the colour to the listener.
 */
public class MiuiXColorPickerDialog extends Dialog {
    private static final String STATE_COLOR = "color";

    /** Told of the colour chosen with OK. */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Hue in degrees (0–360), then saturation and brightness as fractions (0–1), the layout that
     * Color.colorToHSV fills and Color.HSVToColor reads.
     */
    private final float[] mHsv = new float[3];
    private int mAlpha;
    private OnColorChangedListener mListener;
    private final View mPreview;
    private final SeekBar mHue;
    private final SeekBar mSaturation;
    private final SeekBar mValue;
    private final SeekBar mAlphaBar;
    private final EditText mHex;
    /**
     * True only while showColor writes the hex text, so afterTextChanged ignores that write.
     */
    private boolean mUpdating;

    public MiuiXColorPickerDialog(Context context, int initialColor) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels. At density 2.75 it is 44 px of padding, and the preview strip is three
        // times that, 132 px tall.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        mPreview = new View(context);
        layout.addView(mPreview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        mHue = addSlider(context, layout, 360);
        mSaturation = addSlider(context, layout, 100);
        mValue = addSlider(context, layout, 100);
        mAlphaBar = addSlider(context, layout, 255);
        // While the alpha slider is hidden, getColor ignores mAlpha and returns an opaque colour.
        mAlphaBar.setVisibility(View.GONE);
        mHex = new EditText(context);
        mHex.setSingleLine(true);
        mHex.setVisibility(View.GONE);
        mHex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mUpdating) {
                    return;
                }
                try {
                    // Any typed '#' is stripped and one is put in front, so "FF0000" and "#FF0000"
                    // both parse. Color.parseColor takes only 6 or 8 hex digits, so text typed
                    // partway, like "FF00", throws and is ignored until it is complete.
                    setColor(Color.parseColor("#" + s.toString().replace("#", "")));
                } catch (IllegalArgumentException e) {
                    // not a full colour yet
                }
            }
        });
        layout.addView(mHex);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onColorChanged(getColor());
            }
            dismiss();
        });
        layout.addView(ok);
        setContentView(layout);
        // Comes last because setColor writes to every slider and to the hex field, which must all
        // exist by then.
        setColor(initialColor);
    }

    private SeekBar addSlider(Context context, LinearLayout layout, int max) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(max);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags are read back; setProgress from setColor reports fromUser as false.
                // All four bars are re-read, so a drag replaces the exact HSV with whole slider
                // steps, e.g. saturation at 57 becomes 0.57.
                if (fromUser) {
                    mHsv[0] = mHue.getProgress();
                    mHsv[1] = mSaturation.getProgress() / 100f;
                    mHsv[2] = mValue.getProgress() / 100f;
                    mAlpha = mAlphaBar.getProgress();
                    showColor();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(bar);
        return bar;
    }

    private void setColor(int color) {
        Color.colorToHSV(color, mHsv);
        mAlpha = Color.alpha(color);
        // Rounds to whole slider steps for display only; mHsv keeps the exact values until the
        // user moves a slider.
        mHue.setProgress(Math.round(mHsv[0]));
        mSaturation.setProgress(Math.round(mHsv[1] * 100));
        mValue.setProgress(Math.round(mHsv[2] * 100));
        mAlphaBar.setProgress(mAlpha);
        showColor();
    }

    private void showColor() {
        int color = getColor();
        mPreview.setBackgroundColor(color);
        mUpdating = true;
        // While the hex field has focus, the user's text is left alone, even when the colour comes
        // from that text.
        if (!mHex.hasFocus()) {
            // Eight uppercase hex digits in ARGB order: opaque red shows as "FFFF0000", which
            // afterTextChanged parses back once '#' is added.
            mHex.setText(String.format("%08X", color));
        }
        mUpdating = false;
    }

    public int getColor() {
        return Color.HSVToColor(mAlphaBar.getVisibility() == View.VISIBLE ? mAlpha : 255, mHsv);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /** Titles the dialog after the preference it edits. */
    public void setMiuiColoPickerPreference(MiuiXColorPickerPreference preference) {
        setTitle(preference.getTitle());
    }

    public void setAlphaSliderVisible(boolean visible) {
        mAlphaBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Repaints because showing or hiding the alpha slider changes the alpha that getColor
        // uses.
        showColor();
    }

    public void setHexValueEnabled(boolean enabled) {
        mHex.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Saves what getColor returns, so while the alpha slider is hidden the saved colour is
        // opaque.
        state.putInt(STATE_COLOR, getColor());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keeps the current colour when the bundle has no saved colour.
        setColor(savedInstanceState.getInt(STATE_COLOR, getColor()));
    }
}
