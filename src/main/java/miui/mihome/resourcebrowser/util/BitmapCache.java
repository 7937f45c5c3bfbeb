package miui.mihome.resourcebrowser.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Decoded images of an ImageLoader, each kept with the index of the page that shows it. Only the
 * images within the range of the current page (set with setCapacity) are kept.
 */
public class BitmapCache {
    private static final class Entry {
        final Bitmap mBitmap;
        final int mIndex;

        Entry(Bitmap bitmap, int index) {
            mBitmap = bitmap;
            mIndex = index;
        }
    }

    private final ImageLoader mLoader;
    private final int mRange;
    private final Map<String, Entry> mEntries = new HashMap<>();
    private int mCurrent;
    private byte[] mDecodeBuffer;

    public BitmapCache(ImageLoader loader, int range) {
        mLoader = loader;
        mRange = range;
    }

    public synchronized Bitmap get(String key) {
        Entry entry = key == null ? null : mEntries.get(key);
        return entry == null ? null : entry.mBitmap;
    }

    public synchronized void put(String key, Bitmap bitmap, int index) {
        mEntries.put(key, new Entry(bitmap, index));
        trim();
    }

    public synchronized int size() {
        return mEntries.size();
    }

    /** Moves the current page, dropping the images that fall out of its range. */
    public synchronized void setCapacity(int current) {
        mCurrent = current;
        trim();
    }

    private void trim() {
        for (Iterator<Entry> it = mEntries.values().iterator(); it.hasNext(); ) {
            if (Math.abs(it.next().mIndex - mCurrent) > mRange) {
                it.remove();
            }
        }
    }

    public synchronized void clean() {
        mEntries.clear();
    }

    /** Scratch space for decoding; a new one when shared use is not wanted. */
    public synchronized byte[] getDecodeBuffer(boolean shared) {
        if (!shared) {
            return new byte[16 * 1024];
        }
        if (mDecodeBuffer == null) {
            mDecodeBuffer = new byte[16 * 1024];
        }
        return mDecodeBuffer;
    }
}
