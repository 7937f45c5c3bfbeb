/*
 * Draws a message-count badge on an item icon. DrawParams renders the text into a pill-shaped
 * bitmap sized to fit it, and onDraw draws that bitmap near the icon's top right corner, clamped
 * to the layout, using the scale and alpha that the two animatable properties write. Nothing is
 * drawn until createMessageBitmap has run, and resetMessageBitmap hides the badge again.
 */
package com.miui.home;

import com.miui.home.launcher.ItemIcon;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Property;

import androidx.core.content.ContextCompat;

import java.math.BigInteger;

import com.miui.home.common.ContextProvider;
import com.miui.home.icon.R;

public class IconMessageRender {
    /**
     * Each set calls invalidate, so the next draw of the icon uses the new badge scale.
     */
    public static final Property<ItemIcon, Float> ITEM_MESSAGE_SCALE_PROPERTY = new Property<ItemIcon, Float>(Float.TYPE, "dotScale") {

        public void set(ItemIcon icon, Float scale) {
            icon.getIconMessageParams().scale = scale.floatValue();
            icon.invalidate();
        }

        public Float get(ItemIcon icon) {
            return Float.valueOf(icon.getIconMessageParams().scale);
        }
    };
    /**
     * Same as the scale property, but drives the badge alpha from 0 to 1.
     */
    public static final Property<ItemIcon, Float> ITEM_MESSAGE_ALPHA_PROPERTY = new Property<ItemIcon, Float>(Float.TYPE, "dotAlpha") {

        public void set(ItemIcon icon, Float scale) {
            icon.getIconMessageParams().alpha = scale.floatValue();
            icon.invalidate();
        }

        public Float get(ItemIcon icon) {
            return Float.valueOf(icon.getIconMessageParams().alpha);
        }
    };

    /**
     * Holds the badge bitmap, its size and its paints for one icon, and needs the ContextProvider
     * app context when it is constructed.
     */
    public static class DrawParams {
        private static String UP_MAX_DIGIT = "999+";
        private final int MAX_DIGIT = 999;
        private int MIN_HEIGHT;
        private int height;
        public Rect iconBounds;
        private int radius;

        public float alpha;
        private Paint mCirclePaint;
        private Paint mMessagePaint;
        public Paint mPaint;
        public Bitmap messageBitmap;

        /**
         * Moves the badge this many pixels outward, past the icon's right and top edges.
         */
        private int outDistance;

        public float scale;

        private int width;
        /**
         * Paddings added on each side of the measured text, in the same pixel units as the text.
         */
        private int HEIGHT_PADDING = 2;
        private int WIDTH_PADDING = 12;

        public DrawParams() {
            this.scale = 1.0f;

            this.alpha = 1.0f;

            this.radius = 0;

            this.iconBounds = new Rect();

            init();
        }

        private void init() {
            Context context = ContextProvider.INSTANCE.getAppContext();
            if (this.mCirclePaint == null) {
                // Flag 1 is Paint.ANTI_ALIAS_FLAG, which keeps the rounded background smooth.
                this.mCirclePaint = new Paint(1);
                this.mCirclePaint.setStyle(Paint.Style.FILL);
                this.mCirclePaint.setColor(ContextCompat.getColor(context, R.color.icon_notification_message_bg_color));
            }
            if (this.mMessagePaint == null) {
                this.mMessagePaint = new Paint();
                this.mMessagePaint.setTextSize(40.0f);
                this.mMessagePaint.setColor(context.getColor(R.color.icon_message_text));
                this.mMessagePaint.setTextAlign(Paint.Align.CENTER);
            }
            if (this.mPaint == null) {
                this.mPaint = new Paint();
            }
            this.radius = ContextProvider.INSTANCE.getAppContext().getResources().getDimensionPixelSize(R.dimen.icon_message_radius);
            // At least twice the radius, so even a short message sits on a full circle.
            this.MIN_HEIGHT = this.radius * 2;
        }

        public void setMessageSize(float size) {
            this.mMessagePaint.setTextSize(size);
        }

        public void createMessageBitmap(String message) {
            String shownMessage;
            // Digit-only counts above 999 are capped to "999+", also those too long for an int.
            // Empty or non-numeric text is drawn as given.
            if (!TextUtils.isEmpty(message) && TextUtils.isDigitsOnly(message) && new BigInteger(message).compareTo(BigInteger.valueOf(999)) > 0) {
                shownMessage = UP_MAX_DIGIT;
            } else {
                shownMessage = message;
            }
            Paint.FontMetrics fontMetrics = this.mMessagePaint.getFontMetrics();
            int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
            // With hypothetical numbers, a text height of 47 gives 47 + 4 = 51, which wins over a
            // MIN_HEIGHT of 40.
            this.height = Math.max(this.MIN_HEIGHT, (this.HEIGHT_PADDING * 2) + textHeight);
            // Continuing the example, "5" measuring 22 gives 22 + 24 = 46, below 51, so width
            // becomes 51 and the badge is a circle; "999+" measuring 80 gives a 104-wide pill.
            this.width = (int) Math.max((float) this.height, this.mMessagePaint.measureText(shownMessage) + ((float) (this.WIDTH_PADDING * 2)));
            this.messageBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            if (this.messageBitmap != null) {
                Canvas canvas = new Canvas(this.messageBitmap);
                canvas.drawPath(createCirclePatch(), this.mCirclePaint);
                // Moves the origin to the bitmap center and lowers the baseline by half the text
                // height minus its descent, which centers the glyph box vertically.
                canvas.translate((float) (this.width / 2), ((float) (this.height / 2)) + (((fontMetrics.bottom - fontMetrics.top) / 2.0f) - fontMetrics.bottom));
                canvas.drawText(shownMessage, 0.0f, 0.0f, this.mMessagePaint);
            }
        }

        /**
         * Afterwards onDraw draws nothing until a new bitmap is created.
         */
        public void resetMessageBitmap() {
            this.messageBitmap = null;
        }

        private Path createCirclePatch() {
            Path path = new Path();
            // The right semicircle starts at the top (270°) and sweeps 180° down, and the left one
            // runs from the bottom back up. close joins them with straight edges, which gives a
            // stadium shape, or a circle when width equals height.
            path.arcTo((float) (this.width - this.height), 0.0f, (float) this.width, (float) this.height, 270.0f, 180.0f, false);
            path.arcTo(0.0f, 0.0f, (float) this.height, (float) this.height, 90.0f, 180.0f, false);
            path.close();
            return path;
        }

        public void setOutDistance(int outDistance) {
            this.outDistance = outDistance;
        }
    }

    public void onDraw(Canvas canvas, DrawParams params, int layoutMaxRight) {
        if (params.messageBitmap != null) {
            Rect iconBounds = params.iconBounds;
            // Badge center: its right edge lands outDistance beyond the icon's right edge and its
            // top edge outDistance above the icon's top.
            float dx = (float) (iconBounds.right - ((params.width / 2) - params.outDistance));
            float dy = (float) (iconBounds.top + ((params.height / 2) - params.outDistance));
            // keep the badge left of layoutMaxRight and below the top edge
            dx += Math.min(0.0f, layoutMaxRight - (params.width / 2.0f + dx));
            dy += Math.max(0.0f, -(dy - (params.height / 2)));
            drawIconMessageBitmap(canvas, params, dx, dy);
        }
    }

    private void drawIconMessageBitmap(Canvas canvas, DrawParams params, float dx, float dy) {
        // save and restore keep the translate and scale from leaking into later drawing on this
        // canvas.
        canvas.save();
        canvas.translate(dx, dy);
        // Scaling after the translate makes the badge grow and shrink about its own center.
        canvas.scale(params.scale, params.scale);
        Paint iconPaint = params.mPaint;
        // The paint is shared through params, and its alpha is set on each draw by mapping 0..1 to
        // 0..255.
        iconPaint.setAlpha((int) (params.alpha * 255.0f));
        // The half-size offset centers the bitmap on the translated origin.
        canvas.drawBitmap(params.messageBitmap, (float) (-(params.width / 2)), (float) (-(params.height / 2)), iconPaint);
        canvas.restore();
    }
}
