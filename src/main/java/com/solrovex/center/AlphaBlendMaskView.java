/*
 * Draws a blurred, rounded-corner copy of the current wallpaper as a mask inside a recents task
 * view. The first draw builds two bitmaps from one blurred wallpaper image: a portrait one sized
 * to mRectF and a landscape one sized to mRectF2. Both are kept in static fields that every
 * instance reuses. onDraw picks one by the parent's orientation, and updateScaleY stretches the
 * view to the parent's height minus its header. Each static accessor returns its field or service
 * only when a helper level check passes, otherwise null or 0.
 */
package com.solrovex.center;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.market.sdk.utils.BitmapFactory;
import com.miui.home.launcher.LauncherHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatsHelper;
import com.miui.home.launcher.wallpaper.WallpaperManagerCompat;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsSettingsUtils;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewHeader;

public class AlphaBlendMaskView extends View {

  private RectF mRectF;
  private RectF mRectF2;
  private Paint mPaint;
  private Path mPath;
  private int mReady;
  private float mRadius;
  private int mRectHeight;
  private int mRectWidth;
  /**
   * Shared by all instances: built once, by whichever instance draws while both getters return
   * null, then reused whatever that instance's size or radius.
   */
  private static Bitmap mBlurredBitmap;
  private static Bitmap mBlurredBitmap2;

  public AlphaBlendMaskView(Context context, int width, int height, float radius) {
    super(context);
    // Normalises to portrait so width never exceeds height; for example 1080 by 720 becomes width
    // 720, height 1080.
    if (width > height) {
      int temp = height;
      height = width;
      width = temp;
    }
    mRectWidth = width;
    mRectHeight = height;
    mRadius = radius;
    mRectF = new RectF(0, 0, mRectWidth, mRectHeight);

    // The ratio is about 0.882, and mRectF2 swaps the axes into a landscape rectangle: width 720
    // and height 1080 give about 952.9 wide by 635.3 tall.
    float mWidthHeightRatio = (float) 0.480 / (float) 0.544;
    mRectF2 = new RectF(0, 0, mRectHeight * mWidthHeightRatio, mRectWidth * mWidthHeightRatio);
    // mRectF2 could be used to draw rounded corner bitmap

    mPaint = new Paint();
    mReady = 1;
  }

  /**
   * Returning false tells the framework there are no overlapping layers, so alpha can be applied
   * without an offscreen buffer.
   */
  @Override
  public boolean hasOverlappingRendering() {
    return false;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // If the gate or the cache yields null, nothing is drawn.
    Bitmap bitmap = getCachedRoundedBitmap(this);
    if (bitmap != null) {
      LauncherHelper.drawBitmap(canvas, bitmap, 0, 0, getPaint(this));
    }
  }

  /**
   * Fits the mask to the parent task view minus its header: scaleY is the available height over
   * the chosen bitmap's height, and the translation is reset to zero. For example, a parent 1000
   * high with a 100-high header and a 1080-high bitmap gives 900 / 1080, about 0.833. Nothing
   * changes when either dimension is not positive or there is no bitmap.
   */
  public void updateScaleY() {
    TaskView mView = (TaskView) LauncherHelper.getViewParent(AlphaBlendMaskView.this);
    int width = RecentsSettingsUtils.getViewWidth(mView);
    int height = RecentsSettingsHelper.getViewHeight(mView) - getHeaderHeight(getHeaderView(mView));
    if (width > 0 && height > 0) {
      Bitmap bitmap = getCachedRoundedBitmap(AlphaBlendMaskView.this);
      if (bitmap == null) return;
      float bitmapMaxDimi = LauncherCommonUtils.getBitmapHeight(bitmap);
      float scaleX =  (float) width;
      float scaleY = (float) (height) / bitmapMaxDimi;
      float translateY = 0;
      RecentsSettingsHelper.setMaskTranslationY(AlphaBlendMaskView.this, translateY);
      RecentsSettingsHelper.setMaskScaleY(AlphaBlendMaskView.this, scaleY);
    }
  }

  /**
   * Routes to getRoundedBitmap2 (centre crop, shrink, blur) when the runtime check is at most
   * zero; otherwise returns null.
   */
  public static Bitmap getCachedRoundedBitmap(Object object) {
    return HotseatsHelper.runtimeCheck() <= 0 ? ((AlphaBlendMaskView) object).getRoundedBitmap2() : null;
  }

  /**
   * Same caching and orientation choice as getRoundedBitmap2, but it scales the whole wallpaper to
   * the target size and blurs it with radius 96.
   */
  private Bitmap getRoundedBitmap() {
    Bitmap bitmap = getBlurredBitmap();
    Bitmap bitmap2 = getBlurredBitmap2();
    if (bitmap == null && bitmap2 == null) {
      RecentsSettingsUtils.getBitmapConfig();
      int targetWidth = getRectWidth(AlphaBlendMaskView.this);
      int targetHeight = getRectHeight(AlphaBlendMaskView.this);
      WallpaperManagerCompat wallpaperManagerCompat = getWallpaperManager(LauncherHelper.getViewContext(AlphaBlendMaskView.this));
      Bitmap bitmap3 = getWallpaperBitmap(wallpaperManagerCompat);
      // scale the whole wallpaper to the target size and blur it
      Bitmap bitmap4 = blurBitmap(LauncherHelper.createScaledBitmap(bitmap3, targetWidth, targetHeight, true), 96);
      int viewWidth = AlphaBlendMaskView.getRectWidth(AlphaBlendMaskView.this);
      int viewHeight = AlphaBlendMaskView.getRectHeight(AlphaBlendMaskView.this);
      Bitmap.Config config = RecentsSettingsUtils.getBitmapConfig();
      Bitmap roundedBitmap = RecentsSettingsUtils.createBitmap(viewWidth, viewHeight, config);
      RectF bitmapBounds = getRectF2(AlphaBlendMaskView.this);
      Bitmap roundedBitmap2 = RecentsSettingsUtils.createBitmap((int) RecentsSettingsUtils.getRectFWidth(bitmapBounds), (int) LauncherCommonUtils.getRectFHeight(bitmapBounds), config);
      Canvas canvas = new Canvas(roundedBitmap);
      Rect rect = new Rect(0, 0, AlphaBlendMaskView.getRectWidth(AlphaBlendMaskView.this), AlphaBlendMaskView.getRectHeight(AlphaBlendMaskView.this));
      RectF rectF = AlphaBlendMaskView.getRectF(AlphaBlendMaskView.this);
      Paint paint = AlphaBlendMaskView.getPaint(AlphaBlendMaskView.this);
      Shader.TileMode tileMode = LauncherCommonUtils.getTileMode();
      BitmapShader bitmapShader = new BitmapShader(bitmap4, tileMode, tileMode);
      RecentsSettingsUtils.setShader(paint, bitmapShader);
      float radius = getRadius(AlphaBlendMaskView.this);
      RecentsSettingsUtils.drawRoundRect(canvas, rectF, radius, radius, paint);
      mBlurredBitmap = roundedBitmap;
      Canvas canvas2 = new Canvas(roundedBitmap2);
      RectF rectBounds2 = getRectF2(AlphaBlendMaskView.this);
      Rect rect2 = new Rect(0, 0, (int) RecentsSettingsUtils.getRectFWidth(rectBounds2), (int) LauncherCommonUtils.getRectFHeight(rectBounds2));
      RectF rectF2 = getRectF2(AlphaBlendMaskView.this);
      Paint paint2 = AlphaBlendMaskView.getPaint(AlphaBlendMaskView.this);
      Shader.TileMode tileMode2 = LauncherCommonUtils.getTileMode();
      BitmapShader bitmapShader2 = new BitmapShader(bitmap4, tileMode2, tileMode2);
      RecentsSettingsUtils.setShader(paint2, bitmapShader2);
      float radius2 = getRadius(AlphaBlendMaskView.this);
      RecentsSettingsUtils.drawRoundRect(canvas2, rectF2, radius2, radius2, paint2);
      mBlurredBitmap2 = roundedBitmap2;
      bitmap = mBlurredBitmap;
      bitmap2 = mBlurredBitmap2;
    }
    View mView = (View) LauncherHelper.getViewParent(AlphaBlendMaskView.this);
    // Picks the landscape bitmap when the parent is wider than tall, and the portrait one
    // otherwise, including when both sides are equal.
    return RecentsSettingsUtils.getViewWidth(mView) > RecentsSettingsHelper.getViewHeight(mView) ? bitmap2 : bitmap;
  }

  private Bitmap getRoundedBitmap2() {
    Bitmap bitmap = getBlurredBitmap();
    Bitmap bitmap2 = getBlurredBitmap2();
    if (bitmap == null && bitmap2 == null) {
      RecentsSettingsUtils.getBitmapConfig();
      int targetWidth = getRectWidth(AlphaBlendMaskView.this);
      int targetHeight = getRectHeight(AlphaBlendMaskView.this);
      WallpaperManagerCompat wallpaperManagerCompat = getWallpaperManager(LauncherHelper.getViewContext(AlphaBlendMaskView.this));
      Bitmap bitmap3 = getWallpaperBitmap(wallpaperManagerCompat);
      int bitmapWidth = RecentsSettingsUtils.getBitmapWidth(bitmap3);
      int bitmapHeight = LauncherCommonUtils.getBitmapHeight(bitmap3);
      // The offsets centre the crop: a 1440 by 2560 wallpaper with a 720 by 1080 target gives
      // offsets 360 and 740.
      int widthOffset = (bitmapWidth - targetWidth) / 2;
      int heightOffset = (bitmapHeight - targetHeight) / 2;
      // Integer division by 8, so 720 by 1080 shrinks to 90 by 135 before blurring.
      int scaledWidth = targetWidth / 8;
      int scaledHeight = targetHeight / 8;
      Bitmap bitmap4;
      Bitmap bitmap5;
      // crop the centre of the wallpaper, shrink it, blur it and scale it back up
      Bitmap bitmap6 = LauncherHelper.createBitmapRegion(bitmap3, widthOffset, heightOffset, targetWidth, targetHeight);
      bitmap6 = LauncherHelper.createScaledBitmap(bitmap6, scaledWidth, scaledHeight, true);
      // Blurring at one-eighth size is cheaper, and once scaled back up the radius of 24 spreads
      // over roughly 192 full-size pixels.
      bitmap5 = blurBitmap(bitmap6, 24);
      // Scaled back to exactly the target size so the shader image lines up with mRectF pixel for
      // pixel.
      bitmap5 = LauncherHelper.createScaledBitmap(bitmap5, targetWidth, targetHeight, true);
      bitmap4 = bitmap5;
      int viewWidth = AlphaBlendMaskView.getRectWidth(AlphaBlendMaskView.this);
      int viewHeight = AlphaBlendMaskView.getRectHeight(AlphaBlendMaskView.this);
      Bitmap.Config config = RecentsSettingsUtils.getBitmapConfig();
      Bitmap roundedBitmap = RecentsSettingsUtils.createBitmap(viewWidth, viewHeight, config);
      RectF bitmapBounds = getRectF2(AlphaBlendMaskView.this);
      // The casts truncate the float bounds; for example, 952.94 becomes 952.
      Bitmap roundedBitmap2 = RecentsSettingsUtils.createBitmap((int) RecentsSettingsUtils.getRectFWidth(bitmapBounds), (int) LauncherCommonUtils.getRectFHeight(bitmapBounds), config);
      Canvas canvas = new Canvas(roundedBitmap);
      Rect rect = new Rect(0, 0, AlphaBlendMaskView.getRectWidth(AlphaBlendMaskView.this), AlphaBlendMaskView.getRectHeight(AlphaBlendMaskView.this));
      RectF rectF = AlphaBlendMaskView.getRectF(AlphaBlendMaskView.this);
      Paint paint = AlphaBlendMaskView.getPaint(AlphaBlendMaskView.this);
      Shader.TileMode tileMode = LauncherCommonUtils.getTileMode();
      // The shader is anchored at the origin with no scaling, so each pixel of the rounded
      // rectangle takes the blurred pixel at the same position.
      BitmapShader bitmapShader = new BitmapShader(bitmap4, tileMode, tileMode);
      RecentsSettingsUtils.setShader(paint, bitmapShader);
      float radius = getRadius(AlphaBlendMaskView.this);
      // The paint is the shared mPaint, so this shader stays on it until the second shader below
      // replaces it.
      RecentsSettingsUtils.drawRoundRect(canvas, rectF, radius, radius, paint);
      mBlurredBitmap = roundedBitmap;
      Canvas canvas2 = new Canvas(roundedBitmap2);
      RectF rectBounds2 = getRectF2(AlphaBlendMaskView.this);
      Rect rect2 = new Rect(0, 0, (int) RecentsSettingsUtils.getRectFWidth(rectBounds2), (int) LauncherCommonUtils.getRectFHeight(rectBounds2));
      RectF rectF2 = getRectF2(AlphaBlendMaskView.this);
      Paint paint2 = AlphaBlendMaskView.getPaint(AlphaBlendMaskView.this);
      Shader.TileMode tileMode2 = LauncherCommonUtils.getTileMode();
      BitmapShader bitmapShader2 = new BitmapShader(bitmap4, tileMode2, tileMode2);
      RecentsSettingsUtils.setShader(paint2, bitmapShader2);
      float radius2 = getRadius(AlphaBlendMaskView.this);
      // The same target-sized image fills the landscape rectangle from its top-left corner; where
      // mRectF2 is wider than that image, the tile mode fills the remaining columns.
      RecentsSettingsUtils.drawRoundRect(canvas2, rectF2, radius2, radius2, paint2);
      mBlurredBitmap2 = roundedBitmap2;
      bitmap = mBlurredBitmap;
      bitmap2 = mBlurredBitmap2;
    }
    View mView = (View) LauncherHelper.getViewParent(AlphaBlendMaskView.this);
    return RecentsSettingsUtils.getViewWidth(mView) > RecentsSettingsHelper.getViewHeight(mView) ? bitmap2 : bitmap;
  }

  /**
   * Returns the shared portrait cache; when both this and getBlurredBitmap2 give null, the
   * builders regenerate both caches.
   */
  public static Bitmap getBlurredBitmap() {
    return LauncherCommonUtils.getGuardLevel() >= 0 ? mBlurredBitmap : null;
  }

  public static Bitmap getBlurredBitmap2() {
    return HotseatsHelper.runtimeCheck() <= 0 ? mBlurredBitmap2 : null;
  }

  /**
   * The argument must be a Context; it is cast only when the compat level is positive.
   */
  public static WallpaperManagerCompat getWallpaperManager(Object object) {
    return LauncherHelper.getCompatLevel() > 0 ? WallpaperManagerCompat.getInstance((Context) object) : null;
  }

  public static Bitmap getWallpaperBitmap(Object object) {
    return RecentsSettingsUtils.getSupportLevel() > 0 ? ((WallpaperManagerCompat) object).getCurrentWallpaper() : null;
  }

  /**
   * Passes the radius straight to the fast blur, and returns null when the support level is not
   * positive.
   */
  public static Bitmap blurBitmap(Object object, int radius) {
    return RecentsSettingsUtils.getSupportLevel() > 0 ? BitmapFactory.fastBlur((Bitmap) object, radius) : null;
  }

  public static TaskViewHeader getHeaderView(Object object) {
    return LauncherHelper.getCompatLevel() >= 0 ? ((TaskView) object).getHeaderView() : null;
  }

  /**
   * Yields 0 when the compat level is not positive, so updateScaleY then uses the parent's full
   * height.
   */
  public static int getHeaderHeight(Object object) {
    return LauncherHelper.getCompatLevel() > 0 ? ((TaskViewHeader) object).getHeight() : 0;
  }

  /**
   * These field accessors take Object and cast it to AlphaBlendMaskView whenever their gate
   * passes, so callers must pass an instance of this view.
   */
  public static int getRectWidth(Object object) {
    return LauncherHelper.getCompatLevel() >= 0 ? ((AlphaBlendMaskView) object).mRectWidth : 0;
  }

  public static int getRectHeight(Object object) {
    return LauncherCommonUtils.getGuardLevel() >= 0 ? ((AlphaBlendMaskView) object).mRectHeight : 0;
  }

  public static RectF getRectF(Object object) {
    return HotseatsHelper.runtimeCheck() <= 0 ? ((AlphaBlendMaskView) object).mRectF : null;
  }

  public static RectF getRectF2(Object object) {
    return LauncherHelper.getCompatLevel() >= 0 ? ((AlphaBlendMaskView) object).mRectF2 : null;
  }

  public static float getRadius(Object object) {
    return LauncherCommonUtils.getGuardLevel() >= 0 ? ((AlphaBlendMaskView) object).mRadius : 0;
  }

  /**
   * Returns the single Paint that both rounded bitmaps and onDraw share, or null when the support
   * level is not positive.
   */
  public static Paint getPaint(Object object) {
    return RecentsSettingsUtils.getSupportLevel() > 0 ? ((AlphaBlendMaskView) object).mPaint : null;
  }
}
