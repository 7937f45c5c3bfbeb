/*
 * Loads a bitmap for each file-path key and fits it to the target size, either by cropping the
 * centre or, with subsample set, by sampled decoding and scaling.
 */
package miui.mihome.resourcebrowser.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import miui.mihome.graphics.BitmapUtils;

public class BitmapPreloadTask extends PreloadTask
{
  private boolean subsample;
  private int targetWidth;
  private int targetHeight;
  final ImageAsyncAdapter adapter2;

  public BitmapPreloadTask(ImageAsyncAdapter adapter)
  {
    super(adapter);
    adapter2 = adapter;
  }

  public void setSubsample(boolean subsample)
  {
    this.subsample = subsample;
  }

  @Override
  protected Object loadItem(Object key)
  {
    String path = (String)key;
    Bitmap result = null;
    BitmapFactory.Options options = BitmapUtils.decodeBounds(path);
    int width = options.outWidth;
    int height = options.outHeight;
    // With no valid target, the first image's size is stored as the target, so later calls reuse
    // it.
    if ((targetWidth <= 0) || (targetHeight <= 0))
    {
      Log.i("ResourceBrowser", "AsyncImageAdapter does not set valid parameters for target size.");
      targetWidth = width;
      targetHeight = height;
    }
    BitmapFactory.Options rgb_565 = new BitmapFactory.Options();
    if (adapter2.prefersRgb565())
    {
      rgb_565.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    Bitmap bitmap = null;
    try
    {
      if (!subsample)
      {
        // Crop mode takes the centre: an 800x600 image with target 400x400 is cut at x 200, y 100.
        int croppedWidth = Math.min(width, targetWidth);
        int croppedHeight = Math.min(height, targetHeight);
        int x = (width - croppedWidth) / 2;
        int y = (height - croppedHeight) / 2;
        bitmap = BitmapFactory.decodeFile(path, rgb_565);
        result = Bitmap.createBitmap(bitmap, x, y, croppedWidth, croppedHeight);
      } else {
        int w = targetWidth;
        int h = targetHeight;
        // The target is used only when it is smaller in both dimensions, otherwise the full size
        // is kept; 800x600 to 200x200 gives inSampleSize min(4, 3) = 3 before scaling to 200x200.
        if ((targetWidth < width) && (targetHeight < height))
        {
          w = targetWidth;
          h = targetHeight;
        } else {
          w = width;
          h = height;
        }
        rgb_565.inSampleSize = Math.min(width / w, height / h);
        bitmap = BitmapFactory.decodeFile(path, rgb_565);
        result = BitmapUtils.scaleBitmap(bitmap, w, h, false);
      }
    } catch (OutOfMemoryError e) {
        e.printStackTrace();
    }

    catch (Exception exception)
    {
    }

    // Any failure leaves result null; the decoded bitmap is recycled unless it is itself the
    // result.
    if ((result != bitmap) && (bitmap != null)) {
        bitmap.recycle();
    }
    return result;
  }

  public void setTargetSize(int width, int height)
  {
    targetWidth = width;
    targetHeight = height;
  }
}
