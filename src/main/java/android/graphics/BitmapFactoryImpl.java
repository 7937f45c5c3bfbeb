/*
 * Keeps a one-entry cache of the last saved resource bitmap, keyed by resource id and by the
 * thread that saved it, so getBitmapFast can answer a repeat request from that thread.
 */
package android.graphics;

public class BitmapFactoryImpl implements BitmapFactoryStub {
    private static final int CACHE_SIZE_MIN = 1024 * 1024;
    private static final int CACHE_SIZE_MAX = 2 * 1024 * 1024;
    private static final Object sLock = new Object();

    private static Bitmap sBm = null;
    private static int sId = 0;
    private static int sTid = 0;

    public Bitmap getBitmapFast(int resId, BitmapFactory.Options opts) {
        Bitmap tmpbm = null;
        int tid = android.system.Os.gettid();
        synchronized(sLock) {
            // A hit needs no options, the same thread, a nonzero matching id and a bitmap that is
            // not recycled; in every other case null is returned.
            if (opts == null && (sTid == tid) && (sId != 0) && (resId == sId) && (sBm != null) && (!sBm.isRecycled())) {
                tmpbm = Bitmap.createBitmap(sBm);
            }
        }
        return tmpbm;
    }

    public void saveTmpBitmap(Bitmap bm, BitmapFactory.Options opts, int resId) {
        // Only bitmaps of at least 1 MiB and under 2 MiB are kept; for example, a 1.5 MiB bitmap
        // replaces the cached one, while a 3 MiB bitmap is ignored.
        if (opts == null && (bm.getAllocationByteCount() >= CACHE_SIZE_MIN) && (bm.getAllocationByteCount() < CACHE_SIZE_MAX)) {
            Bitmap tmpbm = Bitmap.createBitmap(bm);
            int tid = android.system.Os.gettid();
            // The three fields are written together under sLock, so a reader never pairs an id
            // with another thread's bitmap.
            synchronized (sLock) {
                sBm = tmpbm;
                sTid = tid;
                sId = resId;
            }
        }
    }
}
