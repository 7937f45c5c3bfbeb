package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/** Stand-in for the androidx DialogPreference (not served): a preference whose click opens a dialog. */
public abstract class DialogPreference extends Preference {
    private static final int[] ATTRS = sorted(android.R.attr.dialogTitle, android.R.attr.dialogMessage,
            android.R.attr.positiveButtonText, android.R.attr.negativeButtonText);

    private CharSequence mDialogTitle;
    private CharSequence mDialogMessage;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;

    public DialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
            mDialogTitle = a.getText(java.util.Arrays.binarySearch(ATTRS, android.R.attr.dialogTitle));
            mDialogMessage = a.getText(java.util.Arrays.binarySearch(ATTRS, android.R.attr.dialogMessage));
            mPositiveButtonText = a.getText(java.util.Arrays.binarySearch(ATTRS, android.R.attr.positiveButtonText));
            mNegativeButtonText = a.getText(java.util.Arrays.binarySearch(ATTRS, android.R.attr.negativeButtonText));
            a.recycle();
        }
        if (mDialogTitle == null) {
            mDialogTitle = getTitle();
        }
    }

    public DialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogPreference(Context context) {
        this(context, null);
    }

    public void setDialogTitle(CharSequence dialogTitle) {
        mDialogTitle = dialogTitle;
    }

    public CharSequence getDialogTitle() {
        return mDialogTitle;
    }

    public void setDialogMessage(CharSequence dialogMessage) {
        mDialogMessage = dialogMessage;
    }

    public CharSequence getDialogMessage() {
        return mDialogMessage;
    }

    public void setPositiveButtonText(CharSequence positiveButtonText) {
        mPositiveButtonText = positiveButtonText;
    }

    public CharSequence getPositiveButtonText() {
        return mPositiveButtonText;
    }

    public void setNegativeButtonText(CharSequence negativeButtonText) {
        mNegativeButtonText = negativeButtonText;
    }

    public CharSequence getNegativeButtonText() {
        return mNegativeButtonText;
    }

    @Override
    protected void onClick() {
        getPreferenceManager().showDialog(this);
    }

    /** Builds and shows this preference's dialog. */
    void showDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(mDialogTitle)
                .setPositiveButton(mPositiveButtonText != null ? mPositiveButtonText : context.getText(android.R.string.ok),
                        (dialog, which) -> applyDialogResult(true))
                .setNegativeButton(mNegativeButtonText != null ? mNegativeButtonText
                        : context.getText(android.R.string.cancel), (dialog, which) -> applyDialogResult(false));
        if (mDialogMessage != null) {
            builder.setMessage(mDialogMessage);
        }
        prepareDialogBuilder(builder);
        builder.show();
    }

    /** Fills the dialog with this preference's content. */
    void prepareDialogBuilder(AlertDialog.Builder builder) {
    }

    /** Takes in what the dialog chose when it closed with the positive button. */
    void applyDialogResult(boolean positiveResult) {
    }
}
