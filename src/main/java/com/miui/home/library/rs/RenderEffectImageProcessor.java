/*
 * Blurs a bitmap on the GPU. configureInputAndOutput sizes an output surface, creates an image
 * reader that holds one frame, and points a hardware renderer at a render node. blur records the
 * input scaled into that node with a blur effect, draws synchronously and copies the frame into a
 * software bitmap. configure must come before blur, and cleanup releases the renderer, node and
 * reader.
 */
package com.miui.home.library.rs;

import android.graphics.Bitmap;
import android.graphics.HardwareRenderer;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RecordingCanvas;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

/**
 * Blurs on the GPU: draws the bitmap into a render node with a blur effect and reads the frame
 * back through an image reader.
 */
public class RenderEffectImageProcessor implements ImageProcessor {
    private static final String TAG = "RenderEffectImageProcessor";

    private Bitmap mInput;
    private int mOutputWidth;
    private int mOutputHeight;
    private ImageReader mImageReader;
    private HardwareRenderer mRenderer;
    private RenderNode mRenderNode;

    @Override
    public void configureInputAndOutput(Bitmap inputBitmap, int scale) {
        // A scale below 1 is treated as 1, and each side keeps at least 1 px; e.g. 1080×2400 at
        // scale 4 gives 270×600.
        int divisor = Math.max(1, scale);
        mInput = inputBitmap;
        mOutputWidth = Math.max(1, inputBitmap.getWidth() / divisor);
        mOutputHeight = Math.max(1, inputBitmap.getHeight() / divisor);
        // Holds only one image, so each blur must acquire and close its frame before the next draw
        // can be read.
        mImageReader = ImageReader.newInstance(mOutputWidth, mOutputHeight, PixelFormat.RGBA_8888, 1,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
        mRenderNode = new RenderNode("BlurEffect");
        mRenderNode.setPosition(0, 0, mOutputWidth, mOutputHeight);
        mRenderer = new HardwareRenderer();
        mRenderer.setSurface(mImageReader.getSurface());
        mRenderer.setContentRoot(mRenderNode);
    }

    @Override
    public Bitmap blur(float radius) {
        // Returns null if configure was not called or cleanup has already run.
        if (mInput == null || mRenderer == null) {
            return null;
        }
        // MIRROR tiling makes the blur sample reflected pixels at the edges rather than
        // transparent ones.
        mRenderNode.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.MIRROR));
        RecordingCanvas canvas = mRenderNode.beginRecording();
        canvas.drawBitmap(mInput, null, new Rect(0, 0, mOutputWidth, mOutputHeight), null);
        mRenderNode.endRecording();
        // Waiting for present makes sure the frame has reached the reader before acquireNextImage
        // is called.
        mRenderer.createRenderRequest().setWaitForPresent(true).syncAndDraw();
        try (Image image = mImageReader.acquireNextImage()) {
            if (image == null) {
                return null;
            }
            HardwareBuffer buffer = image.getHardwareBuffer();
            if (buffer == null) {
                return null;
            }
            Bitmap hardware = Bitmap.wrapHardwareBuffer(buffer, null);
            buffer.close();
            // Copying to ARGB_8888 gives a software bitmap the caller can read and that does not
            // depend on the reader's buffer.
            return hardware == null ? null : hardware.copy(Bitmap.Config.ARGB_8888, false);
        } catch (RuntimeException e) {
            Log.w(TAG, "blur failed", e);
            return null;
        }
    }

    @Override
    public void cleanup() {
        if (mRenderer != null) {
            // The renderer is destroyed before the node and reader it draws through, and each
            // field is cleared so that a later blur returns null.
            mRenderer.destroy();
            mRenderer = null;
        }
        if (mRenderNode != null) {
            mRenderNode.discardDisplayList();
            mRenderNode = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        mInput = null;
    }
}
