/*
 * Saves ResourceHelper's shared file hash map to sHashCacheFile by Java serialization. When no
 * cache file is set, it does nothing.
 */
package miui.resourcebrowser.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Writes ResourceHelper's file hash cache to its file.
 */
class SaveHashesTask implements Runnable {
    @Override
    public void run() {
        if (ResourceHelper.sHashCacheFile == null) {
            return;
        }
        HashMap copy;
        // The copy is made under the map's lock, so the slow file write runs without holding it
        // and other threads can keep updating the map meanwhile.
        synchronized (ResourceHelper.sFileHashes) {
            copy = new HashMap(ResourceHelper.sFileHashes);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(ResourceHelper.sHashCacheFile))) {
            out.writeObject(copy);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
