/*
 * Adapter base adding an RGB_565 decode preference, off by default, that BitmapPreloadTask reads.
 */
package miui.mihome.resourcebrowser.widget;

public abstract class ImageAsyncAdapter extends AsyncAdapter
{
  public ImageAsyncAdapter()
  {
  }

  protected boolean prefersRgb565()
  {
    return false;
  }
}
