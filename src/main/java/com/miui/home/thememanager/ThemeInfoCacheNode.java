/*
 * Holds a theme's thumbnail and preview paths in two flat lists grouped by module, with index
 * arrays marking where each module's slice begins. Paths are staged per module through
 * addThumbnails and addPreviews, then commit appends them in MODULE_FLAGS order and records the
 * boundaries. Reads walk PREVIEW_ORDER_FLAGS and join the slices of every flag that is set.
 */
package com.miui.home.thememanager;

import android.util.Pair;

import com.miui.home.resourcebrowser.ZipResourceCache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ThemeInfoCacheNode extends ZipResourceCache implements Serializable {
    private static final long serialVersionUID = 1;
    final ThemeInfo owner;
    /**
     * The boundary arrays have one more slot than MODULE_FLAGS: module i spans index[i] up to, but
     * not including, index[i+1], and index[0] stays 0.
     */
    private int[] previewIndex = new int[(ThemeUtils.MODULE_FLAGS.length + 1)];
    /**
     * Staging lists, filled before commit and released by it.
     */
    private ArrayList[] tmpPreview = new ArrayList[(ThemeUtils.MODULE_FLAGS.length + 1)];
    private ArrayList[] tmpThumbnail = new ArrayList[(ThemeUtils.MODULE_FLAGS.length + 1)];
    private int[] thumbnailIndex = new int[(ThemeUtils.MODULE_FLAGS.length + 1)];

    public ThemeInfoCacheNode(ThemeInfo owner) {
        this.owner = owner;
    }

    /**
     * Returns the module's slice as start in first and end in second; an unknown flag gives -1 for
     * both, an empty range.
     */
    private Pair getIndexRange(long flag, boolean thumbnail) {
        int startIndex;
        int index = indexOfFlag(flag);
        if (index >= 0) {
            startIndex = index + 1;
            index = thumbnail ? this.thumbnailIndex[index] : this.previewIndex[index];
            startIndex = thumbnail ? this.thumbnailIndex[startIndex] : this.previewIndex[startIndex];
        } else {
            startIndex = index;
        }
        return new Pair(Integer.valueOf(index), Integer.valueOf(startIndex));
    }

    private ArrayList getItems(long flag, boolean thumbnail, boolean tmp) {
        ArrayList items = new ArrayList();
        ArrayList listResult = thumbnail ? this.thumbnails : this.previews;
        // Output follows PREVIEW_ORDER_FLAGS order, not the bit order of flag; flag -1 collects
        // every listed module.
        for (int i = 0; i < ThemeUtils.PREVIEW_ORDER_FLAGS.length; i++) {
            long fl = ThemeUtils.PREVIEW_ORDER_FLAGS[i];
            if ((flag & fl) != 0) {
                Pair p = getIndexRange(fl, thumbnail);
                for (int j = ((Integer) p.first).intValue(); j < ((Integer) p.second).intValue(); j++) {
                    items.add(listResult.get(j));
                }
            }
        }
        return items;
    }

    private void putTmp(long flag, ArrayList cp, boolean thumbnail) {
        int index = indexOfFlag(flag);
        if (index >= 0) {
            if (thumbnail) {
                // Thumbnails are cut to one path per module before staging; previews are kept
                // whole.
                trimList(cp, flag);
                this.tmpThumbnail[index] = cp;
                return;
            }
            this.tmpPreview[index] = cp;
        }
    }

    // Keeps a single thumbnail: the last one for flag 32, otherwise the first one
    private void trimList(ArrayList list, long flag) {
        int i;
        if (list != null) {
            if (flag != 32) {
                for (i = list.size() - 1; i > 0; i--) {
                    list.remove(i);
                }
                return;
            }
            while (list.size() > 1) {
                list.remove(0);
            }
        }
    }

    /**
     * Appends staged lists in module order and records the running sizes; e.g. one thumbnail for
     * module 0 and none for module 1 gives thumbnailIndex 0, 1, 1. The staging arrays become null,
     * so every add has to come before commit.
     */
    private void flushTmpLists() {
        for (int i = 1; i < this.thumbnailIndex.length; i++) {
            if (this.tmpThumbnail[i - 1] != null) {
                this.thumbnails.addAll(this.tmpThumbnail[i - 1]);
            }
            if (this.tmpPreview[i - 1] != null) {
                this.previews.addAll(this.tmpPreview[i - 1]);
            }
            this.thumbnailIndex[i] = this.thumbnails.size();
            this.previewIndex[i] = this.previews.size();
        }
        this.tmpThumbnail = null;
        this.tmpPreview = null;
    }

    private int indexOfFlag(long flag) {
        // Searching from the end returns the last matching slot if a flag appears twice.
        for (int i = ThemeUtils.MODULE_FLAGS.length - 1; i >= 0; i--) {
            if (ThemeUtils.MODULE_FLAGS[i] == flag) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Java serialization is routed through readContent and writeContent.
     */
    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        readContent(is);
    }

    private void writeObject(ObjectOutputStream os) throws IOException {
        writeContent(os);
    }

    public void addThumbnails(long flag, ArrayList list) {
        putTmp(flag, list, true);
    }

    public ArrayList getThumbnails(long flag, boolean tmp) {
        return getItems(flag, true, tmp);
    }

    public void addPreviews(long flag, ArrayList list) {
        putTmp(flag, list, false);
    }

    public void commit() {
        flushTmpLists();
    }

    @Override
    protected void readExtra(ObjectInputStream is) throws IOException, ClassNotFoundException {
        super.readExtra(is);
        // Reads in the order writeExtra writes, thumbnail bounds then preview bounds; the staging
        // arrays are not restored, as they only matter before commit.
        this.thumbnailIndex = (int[]) is.readObject();
        this.previewIndex = (int[]) is.readObject();
    }

    @Override
    protected void writeExtra(ObjectOutputStream os) throws IOException {
        super.writeExtra(os);
        os.writeObject(this.thumbnailIndex);
        os.writeObject(this.previewIndex);
    }

    public ArrayList getPreviews(long flag) {
        return getItems(flag, false, false);
    }
}
