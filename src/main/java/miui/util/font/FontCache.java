/*
 * Stores built Typeface objects so that later requests with the same family key, style and weight
 * can reuse them. The string-keyed overloads take font name arrays and a size grade. The int-keyed
 * overloads take a weight and a target wght. isFontCached and clear choose between the two layouts
 * through FontSettings.newHyperFont(). Each insert into a table stamps that entry's
 * lastAccessTime, and once the table holds more than mMaxCount keys the entry with the oldest
 * stamp is evicted. On the weight layout, non-bold fonts whose weight already equals wght bypass
 * the tables and go into one shared item.
 */
package miui.util.font;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches typefaces in two layouts chosen by FontSettings.newHyperFont(): string-keyed maps of
 * CacheItemOld, or SparseArrays keyed by weight. Each layout has one table per bold/italic
 * combination, and all public methods lock on this instance.
 */
class FontCache {
    /**
     * Old-layout tables keyed by getStringKey, so miui and mipro-regular share the mipro entry;
     * each value holds six typeface slots.
     */
    final Map<String, CacheItemOld> mCacheMapOld = new HashMap<>();
    final Map<String, CacheItemOld> mCacheBoldMapOld = new HashMap<>();
    final Map<String, CacheItemOld> mCacheItalicMapOld = new HashMap<>();
    final Map<String, CacheItemOld> mCacheBoldItalicMapOld = new HashMap<>();

    /**
     * New-layout tables keyed by the requested weight; each CacheItem maps a wght value to its
     * typeface.
     */
    final SparseArray<CacheItem> mCacheMap = new SparseArray<>();
    final SparseArray<CacheItem> mCacheBoldMap = new SparseArray<>();
    final SparseArray<CacheItem> mCacheItalicMap = new SparseArray<>();
    final SparseArray<CacheItem> mCacheBoldItalicMap = new SparseArray<>();

    /**
     * Shared item for non-bold fonts already at their wght; keys pack weight and italic as weight
     * << 1 | italic, so weight 400 gives 800 upright and 801 italic. Eviction never touches it.
     */
    final CacheItem mCacheWeightItem = new CacheItem();

    /**
     * Per-table key limit: an insert that pushes a table to mMaxCount + 1 keys removes one entry,
     * so each table settles at mMaxCount.
     */
    final int mMaxCount;

    public FontCache(int cacheCount) {
        mMaxCount = cacheCount;
    }

    /**
     * Matches by identity (==), not equals, and scans only the table for the font's own
     * bold/italic flags; the weight layout also scans the shared item, since cacheFont may have
     * stored the font there instead.
     */
    public synchronized boolean isFontCached(Typeface font) {
        if (!FontSettings.newHyperFont()) {
            Map<String, CacheItemOld> cacheMap = getCacheMapOld(font.isBold(), font.isItalic());
            for (CacheItemOld item : cacheMap.values()) {
                for (Typeface tf : item.tfArray) {
                    if (tf == font) {
                        return true;
                    }
                }
            }
        } else {
            SparseArray<CacheItem> cacheMap = getCacheMap(font.isBold(), font.isItalic());
            for (int i = cacheMap.size() - 1; i >= 0; i--) {
                int key = cacheMap.keyAt(i);
                CacheItem item = cacheMap.get(key);
                for (int j = item.tfArray.size() - 1; j >= 0; j--) {
                    if (font == item.tfArray.get(item.tfArray.keyAt(j))) {
                        return true;
                    }
                }
            }
            for (int i = mCacheWeightItem.tfArray.size() - 1; i >= 0; i--) {
                if (font == mCacheWeightItem.tfArray.get(mCacheWeightItem.tfArray.keyAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the entry by family key, then returns the first of the six slots whose stored wght
     * matches, whichever size grade or UI mode wrote it. A hit refreshes lastAccessTime, which
     * moves the entry away from the next eviction.
     */
    public synchronized Typeface getCachedFont(String[] fontNames, int wght, boolean isBold, boolean isItalic) {
        Map<String, CacheItemOld> cacheMap = getCacheMapOld(isBold, isItalic);
        CacheItemOld item = cacheMap.get(getStringKey(fontNames));
        if (item != null) {
            for (int idx = 0; idx < item.wghtArray.length; idx++) {
                if (item.wghtArray[idx] == wght) {
                    item.lastAccessTime = System.currentTimeMillis();
                    return item.tfArray[idx];
                }
            }
        }
        return null;
    }

    /**
     * Checks the shared item first under the same condition cacheFont uses to store there, then
     * the bold/italic table by weight and then by wght. Reads here do not refresh lastAccessTime,
     * so eviction follows insert stamps only.
     */
    public synchronized Typeface getCachedFont(int weight, boolean isBold, boolean isItalic, int wght) {
        if (weight == wght && !isBold) {
            int styleKey = weight << 1 | (isItalic ? 1 : 0);
            Typeface tf = mCacheWeightItem.tfArray.get(styleKey);
            if (tf != null) {
                return tf;
            }
        }
        SparseArray<CacheItem> cacheMap = getCacheMap(isBold, isItalic);
        CacheItem item = cacheMap.get(weight);
        return item == null ? null : item.tfArray.get(wght);
    }

    public synchronized void cacheFont(String[] fontNames, Typeface tf, int wght, int sizeGrade, boolean isBold, boolean isItalic) {
        Map<String, CacheItemOld> cacheMap = getCacheMapOld(isBold, isItalic);
        String key = getStringKey(fontNames);
        CacheItemOld item = cacheMap.get(key);
        if (item == null) {
            item = new CacheItemOld();
            cacheMap.put(key, item);
        }
        // Slot index packs size grade and night mode: grade 2 in night mode gives 2 << 1 | 1 = 5.
        // sizeGrade must stay between 0 and 2 to fit the six-slot arrays.
        int index = (sizeGrade << 1) | (FontSettings.sUiMode == Configuration.UI_MODE_NIGHT_YES ? 1 : 0);
        item.tfArray[index] = tf;
        item.wghtArray[index] = wght;
        item.lastAccessTime = System.currentTimeMillis();
        // Eviction runs after the new stamp, so the entry just written is the least likely to be
        // dropped.
        removeOldestItemIfTooManyCached(cacheMap);
    }

    public synchronized void cacheFont(Typeface tf, int sizeGrade, int weight, boolean isBold, boolean isItalic, int wght) {
        // Returns early, so these fonts neither stamp a time nor trigger eviction.
        if (weight == wght && !isBold) {
            int styleKey = weight << 1 | (isItalic ? 1 : 0);
            mCacheWeightItem.tfArray.put(styleKey, tf);
            return;
        }
        SparseArray<CacheItem> cacheMap = getCacheMap(isBold, isItalic);
        CacheItem item = cacheMap.get(weight);
        if (item == null) {
            item = new CacheItem();
            cacheMap.put(weight, item);
        }
        // A repeated wght under the same weight overwrites the earlier typeface.
        item.tfArray.put(wght, tf);
        item.lastAccessTime = System.currentTimeMillis();
        removeOldestItemIfTooManyCached(cacheMap);
    }

    private SparseArray<CacheItem> getCacheMap(boolean isBold, boolean isItalic) {
        if (isBold && isItalic) {
            return mCacheBoldItalicMap;
        } else if (isBold) {
            return mCacheBoldMap;
        } else if (isItalic) {
            return mCacheItalicMap;
        } else {
            return mCacheMap;
        }
    }

    private Map<String, CacheItemOld> getCacheMapOld(boolean isBold, boolean isItalic) {
        if (isBold && isItalic) {
            return mCacheBoldItalicMapOld;
        } else if (isBold) {
            return mCacheBoldMapOld;
        } else if (isItalic) {
            return mCacheItalicMapOld;
        } else {
            return mCacheMapOld;
        }
    }

    /**
     * Only the first name forms the key, so arrays that differ after index 0 share one entry;
     * names must be non-empty.
     */
    private String getStringKey(String[] names) {
        String key = names[0];
        if (key.equals(FontNameUtil.MIUI_FAMILY) || key.equals(FontNameUtil.MIPRO_REGULAR)) {
            key = FontNameUtil.MIPRO_FAMILY;
        }
        return key;
    }

    public synchronized void clear() {
        // Only the active layout is emptied; the other layout keeps its entries.
        if (FontSettings.newHyperFont()) {
            mCacheMap.clear();
            mCacheBoldMap.clear();
            mCacheItalicMap.clear();
            mCacheBoldItalicMap.clear();
            mCacheWeightItem.tfArray.clear();
        } else {
            mCacheMapOld.clear();
            mCacheBoldMapOld.clear();
            mCacheItalicMapOld.clear();
            mCacheBoldItalicMapOld.clear();
        }
    }

    /**
     * Linear scan for the smallest lastAccessTime. The value 400 is only a starting key: the first
     * item scanned replaces it, because every stamp is below Long.MAX_VALUE.
     */
    private void removeOldestItemIfTooManyCached(SparseArray<CacheItem> cacheMap) {
        if (cacheMap.size() > mMaxCount) {
            long lastTime = Long.MAX_VALUE;
            int key = 400;
            for (int idx = cacheMap.size() - 1; idx >= 0; idx--) {
                int k = cacheMap.keyAt(idx);
                CacheItem item = cacheMap.get(k);
                if (item.lastAccessTime < lastTime) {
                    lastTime = item.lastAccessTime;
                    key = k;
                }
            }
            cacheMap.remove(key);
        }
    }

    /**
     * Same policy for the old layout; among equal stamps, the first one met in HashMap iteration
     * order is removed.
     */
    private void removeOldestItemIfTooManyCached(Map<String, CacheItemOld> cacheMap) {
        if (cacheMap.size() > mMaxCount) {
            long lastTime = Long.MAX_VALUE;
            String keyToDelete = null;
            for (Map.Entry<String, CacheItemOld> entry : cacheMap.entrySet()) {
                CacheItemOld item = entry.getValue();
                if (item.lastAccessTime < lastTime) {
                    lastTime = item.lastAccessTime;
                    keyToDelete = entry.getKey();
                }
            }
            cacheMap.remove(keyToDelete);
        }
    }

    /**
     * Per-weight entry with a single timestamp for all its wght values, so eviction drops every
     * wght of that weight together.
     */
    static class CacheItem {

        long lastAccessTime;

        SparseArray<Typeface> tfArray = new SparseArray<>();
    }

    static class CacheItemOld {

        long lastAccessTime;

        // One cached typeface per size grade for each UI mode (night mode on/off)
        Typeface[] tfArray = new Typeface[6];
        /**
         * Stored wght per slot; the constructor sets -1 to mark each slot empty.
         */
        int[] wghtArray = new int[6];

        CacheItemOld() {
            Arrays.fill(tfArray, null);
            Arrays.fill(wghtArray, -1);
        }

        @Override
        public String toString() {
            return "CacheItemOld{" +
                    ", wghtArray = " + Arrays.toString(wghtArray) +
                    '}';
        }
    }
}
