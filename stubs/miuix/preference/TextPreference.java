package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

/** Stand-in for the miuix preference library (not served): a row that shows a text value at its end. */
public class TextPreference extends BasePreference {
    private CharSequence mText;

    public TextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextPreference(Context context) {
        super(context);
    }

    public void setText(CharSequence text) {
        mText = text;
        notifyChanged();
    }

    public void setText(int textResId) {
        setText(getContext().getText(textResId));
    }

    public CharSequence getText() {
        return mText;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ViewGroup frame = (ViewGroup) holder.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            frame.removeAllViews();
            if (mText != null) {
                TextView text = new TextView(getContext());
                text.setText(mText);
                frame.addView(text);
            }
        }
    }
}
