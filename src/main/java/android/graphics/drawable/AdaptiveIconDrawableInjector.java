/*
 * Builds an icon mask path for adaptive icons and draws translucent outlines along such paths.
 * createPathFromMiui uses the configured mask path data when it is available and resources are not
 * preloading. Otherwise it uses a framework string resource, and it falls back to a fixed path if
 * parsing fails. The two stroke helpers move the canvas to the drawing origin, stroke the path,
 * and then move the canvas back. This leaves the canvas transform as it was on entry.
 */
package android.graphics.drawable;

import android.app.MiuiThemeHelper;
import android.content.res.MiuiResourcesHelper;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.util.PathParser;

import miui.content.res.IconCustomizer;

public class AdaptiveIconDrawableInjector {
   private static final String FALLBACK_ICON_MASK = "M50,0L100,0 100,100 0,100 0,0z";

   /**
    * One paint shared by all calls; drawMiuiStroke sets its style and color again before each
    * draw.
    */
   private static final Paint MASK_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
   private static final String TAG = AdaptiveIconDrawableInjector.class.getSimpleName();
   /**
    * The same Path instance is returned on every failed parse.
    */
   private static final Path FALLBACK_PATH = PathParser.createPathFromPathData("M50,0L100,0 100,100 0,100 0,0z");

   private static final Paint FULL_MASK_PAINT;
   static {
      // A one-pixel stroke in translucent black, set up once for drawMiuiFullStroke.
      FULL_MASK_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
      FULL_MASK_PAINT.setStyle(Paint.Style.STROKE);
      FULL_MASK_PAINT.setColor(0x33000000);
      FULL_MASK_PAINT.setStrokeWidth(1F);
   }

   public static Path createPathFromMiui(Resources resources) {
      String configIcon = null;
      // While resources are preloading, the configured value is not read, so the resource default
      // below is used.
      if (!MiuiResourcesHelper.isPreloading()) {
         configIcon = IconCustomizer.getConfigIconMaskValue();
      }

      Path path;
      try {
         // A null or empty configured value selects the default mask.
         if (TextUtils.isEmpty(configIcon)) {
            // default icon mask path data from the framework resources
            path = PathParser.createPathFromPathData(resources.getString(17040070));
            return path;
         }

         path = PathParser.createPathFromPathData(configIcon);
         return path;
      } catch (Exception e) {
         Log.e(TAG, "create miui path failed ", e);
         return FALLBACK_PATH;
      }
   }

   public static void drawMiuiStroke(Canvas canvas, Path maskPath, int left, int top) {
      // Draws nothing when the path is null or the optimization flag is off.
      if (maskPath != null && MiuiThemeHelper.isMiuiOptimizationEnabled()) {
         canvas.translate(left, top);
         MASK_PAINT.setStyle(Paint.Style.STROKE);
         MASK_PAINT.setColor(0x33000000);
         canvas.drawPath(maskPath, MASK_PAINT);
         // Undoes the translation, so later drawing on the canvas is unaffected.
         canvas.translate(-left, -top);
      }
   }

   public static void drawMiuiFullStroke(Canvas canvas, Path path, Rect bounds) {
      if (path != null) {
         // With bounds at left 10 and top 20, the canvas moves by (10.5, 20.5) and then back by
         // (-10.5, -20.5).
         final float MIUI_ICON_STROKE_PADDING = 0.5F;
         canvas.translate(bounds.left + MIUI_ICON_STROKE_PADDING, bounds.top + MIUI_ICON_STROKE_PADDING);
         canvas.drawPath(path, FULL_MASK_PAINT);
         canvas.translate(-MIUI_ICON_STROKE_PADDING - bounds.left, -MIUI_ICON_STROKE_PADDING - bounds.top);
      }
   }

}
