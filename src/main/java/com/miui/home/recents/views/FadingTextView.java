/*
 * Cross-fades between two stacked TextViews that share the font, size, alignment and color read
 * from XML attributes. The outgoing view holds the text currently shown.
 * startFadingAnimForTextSwitch writes the new string into the incoming view, fades it from 0 up to
 * mMaxAlpha, and fades the outgoing view from mMaxAlpha to 0. When the fade-in completes,
 * resetTextSwitch copies the string into the outgoing view and hides the incoming one again. Both
 * fades take 200 ms and run through Folme state styles created once in the constructor.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.home.R;

import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;

public class FadingTextView extends FrameLayout {

    TextView mFadingInText;
    TextView mFadingOutText;
    float mMaxAlpha;
    String mFadingInTextStr;

    private final IStateStyle mFadeInTextState;
    private final IStateStyle mFadeOutTextState;

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta =
                    context.obtainStyledAttributes(attrs, R.styleable.FadingTextView);
            // Both children must exist before setupTextViewAttrs runs, because each attribute case
            // writes to both views.
            mFadingInText = new TextView(context);
            mFadingOutText = new TextView(context);
            setupTextViewAttrs(ta);
            addView(mFadingInText);
            // The outgoing view is added last, so it draws above the incoming one.
            addView(mFadingOutText);
            // This falls back to 1 (fully opaque) when the attribute is absent. The value is the
            // alpha ceiling for every fade and reset.
            mMaxAlpha = ta.getFloat(1, 1f);
            ta.recycle();
        }
        mFadeInTextState = Folme.useAt(mFadingInText).state();
        mFadeOutTextState = Folme.useAt(mFadingOutText).state();
    }

    private void setupTextViewAttrs(TypedArray a) {
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 3:
                    // getDimension already returns pixels, which is why setTextSize applies
                    // COMPLEX_UNIT_PX.
                    setTextSize(a.getDimension(attr, 0f));
                    break;
                case 4:
                    // Initial text goes only to the outgoing view; the incoming view stays empty
                    // until a switch.
                    setText(a.getString(attr));
                    break;
                case 0:
                    String fontFamily = a.getString(attr);
                    if (fontFamily != null) {
                        setTextFont(fontFamily);
                    }
                    break;
                case 2:
                    int textAlignment = a.getInt(attr, -1);
                    mFadingInText.setTextAlignment(textAlignment);
                    mFadingOutText.setTextAlignment(textAlignment);
                    break;
                case 5:
                    int textColor = a.getInteger(attr, 0);
                    mFadingInText.setTextColor(textColor);
                    mFadingOutText.setTextColor(textColor);
                    break;
            }
        }
    }

    public void setTextFont(String fontFamily) {
        Typeface typeface = Typeface.create(fontFamily, Typeface.NORMAL);
        mFadingInText.setTypeface(typeface);
        mFadingOutText.setTypeface(typeface);
    }

    public void setTextSize(float textSize) {
        mFadingInText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mFadingOutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void startFadingAnimForTextSwitch(String textStr) {
        if (mFadingOutText == null || mFadingInText == null) {
            return;
        }
        // The completion callback reads this field when it fires, so it copies whichever string
        // was stored last, here or by setText.
        mFadingInTextStr = textStr;

        mFadingInText.setText(textStr);
        animFadeInText();
        animFadeOutText();
    }

    private void animFadeInText() {
        AnimConfig sConfig = new AnimConfig().addListeners(new TransitionListener() {
            @Override
            public void onComplete(Object toTag) {
                super.onComplete(toTag);
                // This hands the new text to the outgoing view and hides the incoming one, so the
                // next switch starts from the same arrangement.
                resetTextSwitch(mFadingInTextStr);
            }
        });
        sConfig.setEase(FolmeEase.quadIn(200));

        // setTo jumps to 0 without animating, so each fade-in starts invisible no matter where an
        // earlier animation stopped.
        mFadeInTextState.setTo(ViewProperty.ALPHA, 0f);
        mFadeInTextState.to(ViewProperty.ALPHA, mMaxAlpha, sConfig);
    }

    private void animFadeOutText() {
        // The outgoing view is forced back to full alpha before fading, for the same reason as the
        // fade-in.
        mFadeOutTextState.setTo(ViewProperty.ALPHA, mMaxAlpha);

        mFadeOutTextState.to(ViewProperty.ALPHA, 0f, new AnimConfig().setEase(
                FolmeEase.quadOut(200)));
    }

    public void resetTextSwitch(String textStr) {
        if (mFadingInText == null || mFadingOutText == null) {
            return;
        }
        mFadingInText.setAlpha(0f);
        mFadingOutText.setAlpha(mMaxAlpha);
        mFadingOutText.setText(textStr);
    }

    /**
     * The pending string is updated even for null, but the visible text changes only for non-null
     * input.
     */
    public void setText(String mSpannedTitle) {
        mFadingInTextStr = mSpannedTitle;
        if (mSpannedTitle != null) {
            mFadingOutText.setText(mSpannedTitle);
        }
    }
}
