/*
 * Turns a dragged view into a bitmap by passing it along a fixed chain of handlers. The chain
 * tries the ImageView drawable, then the TextureView contents, then a drawing of the view, then a
 * relayout of the view. getBitmap stops at the first handler whose extractBitmap returns non-null.
 * If that bitmap is judged empty, null is returned and later handlers are never tried. If every
 * handler returns null, the result is null.
 */
package miui.freedrag;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

//use chain of responsibility to deal view, return the first bitmap it finds.
//if it does not find any, it will return null.
public abstract class MiuiFreeDragBitmapHandler {
    private static final String TAG = "MiuiFreeDragBitmapHandler";
    /**
     * Head of the shared chain, built once under the class lock in getInstance.
     */
    private static MiuiFreeDragBitmapHandler sInstance = null;
    private MiuiFreeDragBitmapHandler mNext = null;

    /**
     * The constructor is private, so only the nested handler classes below can extend this class.
     */
    private MiuiFreeDragBitmapHandler() {
    }

    public static synchronized MiuiFreeDragBitmapHandler getInstance() {
        if (sInstance == null) {
            MiuiFreeDragBitmapHandler dealImageViewBitmap = new DealImageViewBitmap();
            MiuiFreeDragBitmapHandler dealTextureViewBimap = new DealTextureViewBimap();
            MiuiFreeDragBitmapHandler dealViewBitmap = new DealViewBitmap();
            MiuiFreeDragBitmapHandler dealRelayoutBitmap = new DealRelayoutBitmap();
            // The links set the chain order as ImageView, then TextureView, then View, then
            // relayout. The relayout handler has no next handler, so it ends the chain.
            dealImageViewBitmap.setNext(dealTextureViewBimap);
            dealTextureViewBimap.setNext(dealViewBitmap);
            dealViewBitmap.setNext(dealRelayoutBitmap);
            sInstance = dealImageViewBitmap;
        }
        return sInstance;
    }

    public void setNext(MiuiFreeDragBitmapHandler handler) {
        mNext = handler;
    }

    protected abstract Bitmap extractBitmap(View view);

    /**
     * For example, suppose an ImageView has no drawable and getBitmapFromDrawable returns null.
     * The call then moves to the TextureView handler, which returns null for a non-TextureView,
     * and then to DealViewBitmap. If DealViewBitmap returns a non-empty bitmap, that bitmap is the
     * result.
     */
    public final Bitmap getBitmap(View view) {
        Bitmap result = extractBitmap(view);

        if (result != null) {
            return MiuiFreeDragBitmapStrategy.isBitmapEmpty(result) ? null : result;
        }
        return mNext != null ? mNext.getBitmap(view) : null;
    }

    private static class DealViewBitmap extends MiuiFreeDragBitmapHandler {

        @Override
        protected Bitmap extractBitmap(View view) {
            Log.i(TAG, "Get bitmap from View.");
            Bitmap result = MiuiFreeDragBitmapStrategy.getBitmapFromView(view);
            // The bitmap drawn from the view passes through removeBlackEdge. If that yields null,
            // the chain moves on to the relayout handler.
            return MiuiFreeDragBitmapStrategy.removeBlackEdge(result);
        }
    }

    private static class DealTextureViewBimap extends MiuiFreeDragBitmapHandler {

        @Override
        protected Bitmap extractBitmap(View view) {
            if (view instanceof TextureView) {
                Log.i(TAG, "Get bitmap from TextureView.");
                return ((TextureView) view).getBitmap();
            }
            return null;
        }
    }

    private static class DealRelayoutBitmap extends MiuiFreeDragBitmapHandler {
        @Override
        protected Bitmap extractBitmap(View view) {
            // This is the last handler, so a null result here makes getBitmap return null for the
            // whole chain.
            Log.i(TAG, "Get bitmap from relayout View. layerType=" + view.getLayerType()
                    + ", isHardwareAccelerated=" + view.isHardwareAccelerated());
            return MiuiFreeDragBitmapStrategy.getBitmapFromRelayoutView(view);
        }
    }

    private static class DealImageViewBitmap extends MiuiFreeDragBitmapHandler {

        @Override
        protected Bitmap extractBitmap(View view) {
            if (view instanceof ImageView) {
                Log.i(TAG, "Get bitmap from ImageView.");
                ImageView imageView = (ImageView) view;
                return MiuiFreeDragBitmapStrategy.getBitmapFromDrawable(imageView.getDrawable());
            }
            return null;
        }
    }
}
