package com.squareup.picasso;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the image loader's request builder (served only as an AAR): see {@link Picasso}. */
public class RequestCreator {
    private static final String TAG = "Picasso";

    private final Picasso mPicasso;
    private final Uri mUri;
    private final List<Transformation> mTransformations = new ArrayList<>();
    private int mPlaceholderResId;
    private int mTargetWidth;
    private int mTargetHeight;
    private boolean mCenterCrop;

    RequestCreator(Picasso picasso, Uri uri) {
        mPicasso = picasso;
        mUri = uri;
    }

    /**
     * Zero means no placeholder here, where Picasso rejects a zero placeholder id.
     */
    public RequestCreator placeholder(int placeholderResId) {
        mPlaceholderResId = placeholderResId;
        return this;
    }

    /**
     * Only a resize with both sides positive is applied here, while Picasso scales a zero side to
     * keep the aspect ratio.
     */
    public RequestCreator resize(int targetWidth, int targetHeight) {
        mTargetWidth = targetWidth;
        mTargetHeight = targetHeight;
        return this;
    }

    /**
     * Without such a resize, centerCrop does nothing here, while Picasso throws
     * IllegalStateException when the request is built.
     */
    public RequestCreator centerCrop() {
        mCenterCrop = true;
        return this;
    }

    public RequestCreator transform(Transformation transformation) {
        mTransformations.add(transformation);
        return this;
    }

    /** Shows the placeholder, then the decoded image once the background load succeeds. */
    public void into(ImageView target) {
        // Unlike Picasso, this makes no main-thread check and keeps no memory cache.
        synchronized (mPicasso.mTargets) {
            mPicasso.mTargets.put(target, this);
        }
        if (mPlaceholderResId != 0) {
            target.setImageResource(mPlaceholderResId);
        }
        if (mUri == null) {
            return;
        }
        Context context = target.getContext().getApplicationContext();
        mPicasso.mExecutor.execute(() -> {
            Bitmap bitmap = decode(context);
            if (bitmap == null) {
                return;
            }
            mPicasso.mMainHandler.post(() -> {
                synchronized (mPicasso.mTargets) {
                    if (mPicasso.mTargets.get(target) != this) {
                        return;
                    }
                    mPicasso.mTargets.remove(target);
                }
                target.setImageBitmap(bitmap);
            });
        });
    }

    private Bitmap decode(Context context) {
        Bitmap bitmap;
        try {
            String scheme = mUri.getScheme();
            if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
                bitmap = BitmapFactory.decodeFile(mUri.getPath());
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                    || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                try (InputStream in = context.getContentResolver().openInputStream(mUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                Log.w(TAG, "no network, can't load " + mUri);
                return null;
            }
        } catch (Exception e) {
            Log.w(TAG, "failed to load " + mUri, e);
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        if (mTargetWidth > 0 && mTargetHeight > 0) {
            bitmap = resize(bitmap);
        }
        for (Transformation transformation : mTransformations) {
            bitmap = transformation.transform(bitmap);
        }
        return bitmap;
    }

    /** Scales to the target size; with centerCrop, keeps the aspect and cuts the overflow evenly. */
    private Bitmap resize(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int x = 0;
        int y = 0;
        if (mCenterCrop) {
            float scale = Math.max(mTargetWidth / (float) width, mTargetHeight / (float) height);
            int cropWidth = Math.round(mTargetWidth / scale);
            int cropHeight = Math.round(mTargetHeight / scale);
            x = (width - cropWidth) / 2;
            y = (height - cropHeight) / 2;
            width = cropWidth;
            height = cropHeight;
        }
        Bitmap cropped = Bitmap.createBitmap(source, x, y, width, height);
        return Bitmap.createScaledBitmap(cropped, mTargetWidth, mTargetHeight, true);
    }
}
