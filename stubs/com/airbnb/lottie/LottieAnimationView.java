package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Lottie LottieAnimationView (not served): an ImageView that shows the image set
 * on it; an animation set from a raw resource or asset gives its duration (frames over frame
 * rate), and playing it runs the progress from 0 to 1 over that time with the listeners called.
 */
public class LottieAnimationView extends ImageView {
    private static final String TAG = "LottieAnimationView";

    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private float mProgress;

    public LottieAnimationView(Context context) {
        this(context, null);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAnimator.setDuration(0);
        mAnimator.addUpdateListener(animation -> mProgress = (float) animation.getAnimatedValue());
    }

    public void setAnimation(int rawRes) {
        try (InputStream in = getResources().openRawResource(rawRes)) {
            setComposition(in);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read animation " + rawRes, e);
        }
    }

    public void setAnimation(String assetName) {
        try (InputStream in = getContext().getAssets().open(assetName)) {
            setComposition(in);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read animation " + assetName, e);
        }
    }

    private void setComposition(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        try {
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            double frameRate = json.optDouble("fr", 0);
            double frames = json.optDouble("op", 0) - json.optDouble("ip", 0);
            // This stub reads only fr, ip and op and draws nothing from the file, unlike Lottie,
            // which renders the layers; for example, fr 30, ip 0 and op 90 give 90 / 30 * 1000 =
            // 3000 ms.
            mAnimator.setDuration(frameRate > 0 && frames > 0 ? (long) (frames / frameRate * 1000) : 0);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    public void playAnimation() {
        mAnimator.start();
    }

    public void resumeAnimation() {
        if (mAnimator.isPaused()) {
            mAnimator.resume();
        } else {
            mAnimator.start();
            mAnimator.setCurrentFraction(mProgress);
        }
    }

    public void pauseAnimation() {
        mAnimator.pause();
    }

    public void cancelAnimation() {
        mAnimator.cancel();
    }

    public boolean isAnimating() {
        return mAnimator.isRunning();
    }

    public long getDuration() {
        return mAnimator.getDuration();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        mAnimator.setCurrentFraction(progress);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setRepeatCount(int count) {
        mAnimator.setRepeatCount(count);
    }

    public int getRepeatCount() {
        return mAnimator.getRepeatCount();
    }

    public void setRepeatMode(int mode) {
        mAnimator.setRepeatMode(mode);
    }

    public void setSpeed(float speed) {
        // This stub changes the duration itself, so calls compound: speed 2 twice gives a quarter
        // of it. A negative speed is clamped to 0.01 here rather than played in reverse as in
        // Lottie.
        mAnimator.setDuration((long) (mAnimator.getDuration() / Math.max(speed, 0.01f)));
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    public void removeAnimatorListener(Animator.AnimatorListener listener) {
        mAnimator.removeListener(listener);
    }

    public void addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        mAnimator.addUpdateListener(listener);
    }

    public void removeAllAnimatorListeners() {
        mAnimator.removeAllListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }
}
