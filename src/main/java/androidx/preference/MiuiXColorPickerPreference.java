/*
 * Shows a preference row whose widget frame holds a color swatch, opens a MiuiXColorPickerDialog
 * on click, and keeps the chosen color as an int. Dialog results come back through onColorChanged,
 * which persists the value, tracks the previous color and redraws the swatch. setNewColor adds
 * CoreSettings storage, sendIntent and the ARGB summary on top of that. A long click either goes
 * to clipboard handling in the MyXPreference helper or steps back to the previous color and then
 * to the default. An open dialog's state is saved and restored so it reopens when the preference
 * is recreated.
 */
package androidx.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Acts as its own dialog color listener, dismiss listener and item long-click listener, so all
 * dialog results and long clicks come back into this object.
 */
public class MiuiXColorPickerPreference extends Preference implements MiuiXColorPickerDialog.OnColorChangedListener, DialogInterface.OnDismissListener, View.OnLongClickListener {
    protected int mDefaultColor;
    protected MyXPreference mMyPreference;
    /**
     * Long-click mode from XML, kept in 0..2. Mode 0 tries the clipboard handler and falls back to
     * restoring a color. Mode 1 only uses the clipboard handler and always consumes the click.
     * Mode 2 skips the clipboard and only restores.
     */
    protected int mDefaultLongClickForColor;
    public MiuiXCoreSettingsPreference CoreSettings = new MiuiXCoreSettingsPreference();
    protected int mValue = Color.BLACK;
    /**
     * Color before the last real change. When it equals mValue, a long click restores
     * mDefaultColor instead.
     */
    protected int mPreviousColor;

    View mView;

    MiuiXColorPickerDialog mDialog = null;


    /**
     * Display density, used to turn dip sizes into pixels for the swatch, padding and pattern. It
     * is set in initialization, which runs from the constructor.
     */
    private float mDensity = 0;
    private boolean mAlphaSliderEnabled = false;
    private boolean mHexValueEnabled = false;

    /**
     * Indent level read from XML. setMargin turns it into pixels at 47 px per level, so a margin
     * of 2 gives 94 px.
     */
    private int mMargin;


    public MiuiXColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialization(context, attrs);
    }


    /**
     * Registers this preference through registerDependent when the dependency key names a
     * MyXListPreference or MyXDropDownPreference. A checkbox dependency, an empty key or any other
     * type is left alone. This runs on every bind, so it can run many times.
     */
    private void checkDependency() {
        String dependency = this.getDependency();
        if (!TextUtils.isEmpty(dependency)) {
            Preference preference = this.findPreferenceInHierarchy(dependency);
            if (!(preference instanceof MyXCheckBoxPreference)) {
                if (preference instanceof MyXListPreference) {
                    MyXListPreference myXListPreference = (MyXListPreference) preference;
                    myXListPreference.registerDependent(this);
                } else if (preference instanceof MyXDropDownPreference) {
                    MyXDropDownPreference dropDownPreference = (MyXDropDownPreference) preference;
                    dropDownPreference.registerDependent(this);
                }
            }
        }
    }


    /**
     * Pads each channel to two lowercase hex digits, so 0xFF0A0B0C gives #ff0a0b0c.
     */
    public static String convertToARGB(int color) {
        String a = Integer.toHexString(Color.alpha(color));
        String r = Integer.toHexString(Color.red(color));
        String g = Integer.toHexString(Color.green(color));
        String b = Integer.toHexString(Color.blue(color));
        if (a.length() == 1) {
            a = "0" + a;
        }
        if (r.length() == 1) {
            r = "0" + r;
        }
        if (g.length() == 1) {
            g = "0" + g;
        }
        if (b.length() == 1) {
            b = "0" + b;
        }
        return "#" + a + r + g + b;
    }


    /**
     * Adds a missing leading # and lets Color.parseColor do the parsing, so ff0000 and #ff0000
     * give the same color. Malformed text throws IllegalArgumentException.
     */
    public static int convertToColorInt(String argb) throws IllegalArgumentException {
        if (!argb.startsWith("#")) {
            argb = "#" + argb;
        }

        return Color.parseColor(argb);
    }


    /**
     * Uses the same padding as convertToARGB but drops alpha, so 0x80FF0000 becomes #ff0000.
     */
    public static String convertToRGB(int color) {
        String r = Integer.toHexString(Color.red(color));
        String g = Integer.toHexString(Color.green(color));
        String b = Integer.toHexString(Color.blue(color));

        if (r.length() == 1) {
            r = "0" + r;
        }
        if (g.length() == 1) {
            g = "0" + g;
        }
        if (b.length() == 1) {
            b = "0" + b;
        }
        return "#" + r + g + b;
    }

    private Bitmap getPreviewBitmap() {

        // The side is 31 dip truncated to whole pixels, which is 93 px at density 3.0. The color
        // fills everything inside a 2 px border.
        int sizeDip = (int) (31.0f * mDensity);
        int color = mValue;
        int darkColor = -7829368;
        Bitmap bitmap = Bitmap.createBitmap(sizeDip, sizeDip, Bitmap.Config.ARGB_8888);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int borderPx = 2;

        int rw = w - borderPx;
        int rh = h - borderPx;


        // Fill a square with the color, framed by a gray border
        for (int i = 0; i < w; i++) {
            // Only the triangle with j >= i is visited, and each pixel is mirrored to (j, i). This
            // halves the iterations and works because the framed square is symmetric about its
            // diagonal.
            for (int j = i; j < h; j++) {
                int c = (i >= borderPx && j >= borderPx && i < rw && j < rh) ? color : darkColor;
                bitmap.setPixel(i, j, c);
                if (i != j)
                    bitmap.setPixel(j, i, c);
            }
        }
        return bitmap;
    }


    private void initialization(Context context, AttributeSet attrs) {

        mDensity = getContext().getResources().getDisplayMetrics().density;

        if (attrs != null) {
            CoreSettings.initialization(context, attrs, getKey());
            // These attributes are read with a null namespace, so they must appear without a
            // prefix in the XML.
            mAlphaSliderEnabled = attrs.getAttributeBooleanValue(null, "alphaSlider", false);
            mHexValueEnabled = attrs.getAttributeBooleanValue(null, "hexValue", false);
            mMargin = attrs.getAttributeIntValue(null, "margin", 0);

            mMyPreference = new MyXPreference(context, attrs);
            int defaultLongClick = attrs.getAttributeIntValue(null, "defaultLongClickForColor", 0);
            // Out-of-range modes fall back to 0.
            if (defaultLongClick < 0 || defaultLongClick >= 3) defaultLongClick = 0;
            mDefaultLongClickForColor = defaultLongClick;
        }

    }

    /**
     * Finds the platform title view, or the summary view if there is no title, and sets its
     * parent's left margin in place. With neither view it returns without changes. The parent's
     * layout params are cast to MarginLayoutParams.
     */
    private void setMargin(View mView) {

        Resources resources = getContext().getResources();
        int titleId = resources.getIdentifier("title", "id", "android");
        View textView = mView.findViewById(titleId);

        if (textView == null) {
            titleId = resources.getIdentifier("summary", "id", "android");
            textView = mView.findViewById(titleId);
            if (textView == null) return;

        }
        View mParent = (View) textView.getParent();
        int width = 47;
        ((ViewGroup.MarginLayoutParams) mParent.getLayoutParams()).leftMargin = (mMargin * width);

    }

    /**
     * Replaces the widget frame's contents with a new ImageView showing the swatch over a
     * MiuiXColorAlphaPatternDrawable sized 5 dip. It does nothing before the first bind or when
     * the layout has no widget_frame.
     */
    private void setPreviewColor() {

        if (mView != null) {
            ImageView iView = new ImageView(getContext());
            LinearLayout widgetFrameView = ((LinearLayout) mView.findViewById(android.R.id.widget_frame));
            if (widgetFrameView == null) return;
            widgetFrameView.setVisibility(View.VISIBLE);
            widgetFrameView.setPadding(
                    widgetFrameView.getPaddingLeft(),
                    widgetFrameView.getPaddingTop(),
                    (int) (8.0f * mDensity),
                    widgetFrameView.getPaddingBottom());
            int widgetCount = widgetFrameView.getChildCount();
            // This runs on every bind and every color change, so old children are cleared to keep
            // swatches from piling up.
            if (widgetCount > 0)
                widgetFrameView.removeViews(0, widgetCount);
            widgetFrameView.addView(iView);
            widgetFrameView.setMinimumWidth(0);
            iView.setBackgroundDrawable(new MiuiXColorAlphaPatternDrawable((int) (5.0f * mDensity)));
            iView.setImageBitmap(getPreviewBitmap());

        }
    }


    /**
     * The listener lives on the MyXPreference helper, which initialization creates only when attrs
     * is non-null.
     */
    public View.OnLongClickListener getOnLongClickListener() {
        return mMyPreference.mOnLongClickListener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        mView = holder.itemView;
        setPreviewColor();
        setMargin(mView);
        mView.setOnLongClickListener(this);
        checkDependency();
    }

    @Override
    protected void onClick() {
        super.onClick();
        if (mDialog == null) {
            showDialog(null);
        }
    }

    @Override
    public void onColorChanged(int color) {

        if (isPersistent()) {
            persistInt(color);
        }

        if (mValue != color) {
            mPreviousColor = mValue;
        }

        mValue = color;
        setPreviewColor();

        try {
            Integer result = Integer.valueOf(mValue);

        } catch (NullPointerException np) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        mDialog = null;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {

        String colorStr = a.getString(index);
        int parsedColor = Color.BLACK;
        if (colorStr != null && colorStr.startsWith("#")) {
            parsedColor = convertToColorInt(colorStr);
        } else {
            parsedColor = a.getColor(index, Color.BLACK);
        }
        mDefaultColor = parsedColor;
        return mDefaultColor;
    }

    @Override
    public boolean onLongClick(View view) {
        boolean result = false;

        View.OnLongClickListener listener = getOnLongClickListener();
        if (listener != null) {
            result = listener.onLongClick(view);
            if (result) {
                return result;
            }
        }

        boolean isDisable = mMyPreference.mDisableLongClick;

        if (!isDisable) {
            int mode = mDefaultLongClickForColor;
            boolean clipboardProcessed = false;
            if (mode <= 1)
                clipboardProcessed = mMyPreference.handleMyClipboard(this);

            if (clipboardProcessed || mode == 1) {
                result = true;
            } else {

                int curColor = mValue;
                int prevColor = mPreviousColor;
                // Trace: set red over black, so mValue is red and previous is black. The first
                // long click restores black and leaves previous black. The second then finds the
                // two equal and restores mDefaultColor.
                if (prevColor == curColor) {

                    setNewColor(mDefaultColor);
                    result = true;
                    Toast.makeText(getContext(), "Color RestoreD to default!", Toast.LENGTH_SHORT).show();
                } else {

                    setNewColor(prevColor);
                    // onColorChanged has just set previous to the replaced color. Resetting it
                    // makes previous equal current, so repeated long clicks move on to the default
                    // instead of toggling between two colors.
                    mPreviousColor = prevColor;
                    Toast.makeText(getContext(), "Color restored to previous!", Toast.LENGTH_SHORT).show();
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            onSetInitialValueMin(restorePersistedValue, defaultValue);
        } else {
            onSetInitialValueMax(restorePersistedValue, defaultValue);
        }
    }

    /**
     * Starts from Integer.MAX_VALUE when there is no default and lets CoreSettings.getIntegerValue
     * supply the stored color. restorePersistedValue is not read. Matching previous to current
     * means the first long click restores the default.
     */
    public void onSetInitialValueMax(boolean restorePersistedValue, Object defaultValue) {
        int value = Integer.MAX_VALUE;
        if (defaultValue != null)
            value = (int) defaultValue;
        value = CoreSettings.getIntegerValue(value);
        onColorChanged(value);
        mPreviousColor = value;
        setSummary(convertToARGB(value));

    }

    /**
     * Without a persisted value it applies the default and writes it to CoreSettings. Otherwise it
     * reads the persisted int, using mValue as the fallback.
     */
    public void onSetInitialValueMin(boolean restorePersistedValue, Object defaultValue) {
        int value;
        if (!restorePersistedValue) {  // restore is FALSE
            value = (int) defaultValue;
            onColorChanged(value);
            CoreSettings.setIntegerValue(value);
        } else {
            value = getPersistedInt(mValue);
            CoreSettings.getIntegerValue(value);
            onColorChanged(value);
        }
        mPreviousColor = value;

        setSummary(convertToARGB(value));
    }

    public void setAlphaSliderEnabled(boolean enabled) {
        mAlphaSliderEnabled = enabled;
    }


    public void setHexValueEnabled(boolean enabled) {
        mHexValueEnabled = enabled;
    }

    /**
     * Full update: local state and swatch through onColorChanged, then CoreSettings storage and
     * sendIntent, then the summary as ARGB hex.
     */
    public void setNewColor(int color) {
        onColorChanged(color);
        MiuiXCoreSettingsPreference preferenceSettings = CoreSettings;
        preferenceSettings.setIntegerValue(color);
        preferenceSettings.sendIntent();
        setSummary(MiuiXColorPickerPreference.convertToARGB(color));
    }

    /**
     * For changes from the dialog, the helper's clipboard value is also refreshed.
     */
    protected void setNewColorByDialog(int color) {
        setNewColor(color);
        mMyPreference.updateMyClipboardValue(this, true, false, null);
    }

    /**
     * Applies a color without replacing mPreviousColor, so a long click still returns to the color
     * saved earlier.
     */
    protected void setNewColorKeepPrevious(int newColor) {
        int prevColor = mPreviousColor;
        setNewColor(newColor);
        mPreviousColor = prevColor;
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        mMyPreference.mOnLongClickListener = onLongClickListener;
    }

    /**
     * Seeds the dialog with the current color and enables the alpha slider and hex field from
     * their flags. A saved bundle, when given, is restored before show.
     */
    protected void showDialog(Bundle state) {
        MiuiXColorPickerDialog dialog = new MiuiXColorPickerDialog(getContext(), mValue);
        mDialog = dialog;
        dialog.setOnColorChangedListener(this);
        mDialog.setMiuiColoPickerPreference(this);
        if (mAlphaSliderEnabled) {
            mDialog.setAlphaSliderVisible(true);
        }
        if (mHexValueEnabled) {
            mDialog.setHexValueEnabled(true);
        }
        if (state != null) {
            mDialog.onRestoreInstanceState(state);
        }

        mDialog.setOnDismissListener(this);
        mDialog.show();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (mDialog == null || !mDialog.isShowing()) {
            return superState;
        }
        final SavedState myState = new SavedState(superState);
        myState.dialogBundle = mDialog.onSaveInstanceState();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        if (mDialog == null) {
            showDialog(myState.dialogBundle);
        }
    }

    @Override
    public void onDetached() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDetached();
    }

    /**
     * Carries the dialog bundle alongside the base preference state. The parcel constructor reads
     * it in the same order that writeToParcel writes it.
     */
    private static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        Bundle dialogBundle;

        public SavedState(Parcel source) {
            super(source);
            dialogBundle = source.readBundle();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeBundle(dialogBundle);
        }
    }
}
