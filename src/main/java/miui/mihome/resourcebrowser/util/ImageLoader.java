/*
 * Loads bitmaps for resource files. loadBitmap decodes on the calling thread; requestDownload
 * schedules ImageDownloadTask for missing online images. The shared BitmapCache, pendingUrls and
 * lastRequestTimes keep an image from being fetched twice or retried too soon. clear resets the
 * cache and timestamps and can also shut down both executors.
 */
package miui.mihome.resourcebrowser.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.mihome.image.ImageDecoder;
import miui.mihome.image.ImageSource;

/**
 * 图片异步加载执行类，丛资源下载后的文件加载
 *
 */
public class ImageLoader {

    /**
     * 缓存池
     */
    protected BitmapCache cache;

    /**
     * 图片宽度
     */
    protected int imageWidth;

    /**
     * 图片高度
     */
    protected int imageHeight;
    /**
     * 待下载的资源列表
     */
    HashSet pendingUrls = new HashSet();
    /**
     * 下载线程池
     */
    ExecutorService downloadExecutor = Executors.newFixedThreadPool(2);
    /**
     * Decoding has its own pool of four threads, apart from the two download threads.
     */
    ExecutorService decodeExecutor = Executors.newFixedThreadPool(4);
    /**
     * 资源最后一次的请求时间
     */
    HashMap lastRequestTimes = new HashMap();
    /**
     * 资源下载的回调函数
     */
    ImageLoadListener listener;
    Handler mHandler;

    public ImageLoader()
    {
        // The default range of 3 is passed to the BitmapCache.
        this(3);
    }

    public ImageLoader(int range)
    {
        listener = null;
        mHandler = new ImageLoaderHandler(this);
        cache = new BitmapCache(this, range);
    }

    public void clear(boolean forceStop)
    {
        cache.clean();
        lastRequestTimes.clear();
        // A forced stop cannot be undone: requestDownload ignores every later request once the
        // download executor is shut down.
        if(forceStop)
        {
            downloadExecutor.shutdown();
            decodeExecutor.shutdown();
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
        }
    }

    public Bitmap getCachedBitmap(String path)
    {
        return cache.get(path);
    }

    /**
     * 获取缓存中的资源个数
     */
    public int getCacheCount()
    {
        return cache.size();
    }

    /**
     * 加载一个文件，并保存到缓存中
     * @param nativePath 文件路径
     * @param forceLoad 是否强制载入内存
     */
    public Bitmap loadBitmap(String nativePath, int displayWidth, boolean forceLoad)
    {
        Bitmap b = getCachedBitmap(nativePath);
        if(b == null)
        {
            ImageSource source = new ImageSource(nativePath);
            // Decodes to imageWidth by imageHeight, both 0 until setImageSize runs, using the
            // cache's decode buffer.
            b = ImageDecoder.decode(source, imageWidth, imageHeight, cache.getDecodeBuffer(true));
            // Only a forced load is cached, keyed by native path. Otherwise the next call decodes
            // the file again.
            if(b != null && forceLoad)
                cache.put(nativePath, b, displayWidth);
        }
        return b;
    }

    /**
     * 设置缓存大小
     */
    public void setCacheSize(int size)
    {
        cache.setCapacity(size);
    }

    /**
     * 设置载入图片的宽度和高度
     */
    public void setImageSize(int width, int height)
    {
        imageWidth = width;
        imageHeight = height;
    }

    public void setListener(ImageLoadListener l)
    {
        listener = l;
    }

    /**
     * 资源下载请求
     * @param onlinePath 远程资源路径
     * @param nativePath 本地资源路径
     * @param size 载入的图片大小
     */
    public void requestDownload(String onlinePath, String nativePath, int size)
    {
        // Skips empty urls, images already cached under their online path, urls already pending,
        // and every request after a forced stop.
        if(!TextUtils.isEmpty(onlinePath) && cache.get(onlinePath) == null && !pendingUrls.contains(onlinePath) && !downloadExecutor.isShutdown())
        {
            Long lastRequestTime = (Long)lastRequestTimes.get(nativePath);
            // A repeat request for the same native path within 5000 ms is dropped. A request 3000
            // ms later is ignored; one 6000 ms later goes through.
            if(lastRequestTime == null || System.currentTimeMillis() - lastRequestTime >= 5000L)
            {
                // The url is marked pending before submission, so a second call during the
                // download returns early.
                pendingUrls.add(onlinePath);
                (new ImageDownloadTask(this, onlinePath, nativePath, size)).submit();
            }
        }
    }
}
