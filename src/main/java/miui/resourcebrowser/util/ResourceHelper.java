package miui.resourcebrowser.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.home.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import miui.resourcebrowser.ApplicationContextProvider;
import miui.resourcebrowser.ResourceCallback;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.ResourceTag;
import miui.resourcebrowser.controller.local.LocalResourceReader;
import miui.resourcebrowser.controller.local.PersistenceException;
import miui.resourcebrowser.controller.local.ResourceReader;
import miui.resourcebrowser.model.ContentLocator;
import miui.resourcebrowser.model.RelatedResource;
import miui.resourcebrowser.model.Resource;
import miui.security.HashUtils;

/**
 * Static helpers for loading resources, hashing files and formatting prices; the private
 * constructor keeps it from being instantiated.
 */
public class ResourceHelper implements ResourceTag, ResourceCallback {
	/**
	 * Insertion-ordered map that drops its eldest entry once it reaches 50 entries, so it holds at
	 * most 49.
	 */
	private static Map<String, FileHash> sRecentFileHashes = new LinkedHashMap<String, FileHash>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry eldest) {
			// Checked after each put, so the map never grows past 49 entries.
			return size() >= 50;
		}
	};

	private ResourceHelper() {
	}

    /**
     * Returns null when relatedResource is null or its metadata cannot be read; read failures are
     * printed, not thrown.
     */
    public static Resource loadRelatedResource(RelatedResource relatedResource, ResourceContext context) {
        Resource relatedResourceObject = null;
        if (relatedResource != null) {
            ResourceReader resourceReader = new LocalResourceReader(context);
            try {
                relatedResourceObject = resourceReader.readResource(new File(new ContentLocator(relatedResource, context).getMetaPath()));
            } catch (PersistenceException e) {
                e.printStackTrace();
            }
        }
        return relatedResourceObject;
    }

    /**
     * Only the first parent is loaded; returns null when the list is null or empty.
     */
    public static Resource loadParentResource(Resource resource, ResourceContext context) {
        List parentResources = resource.getParentResources();
        if (parentResources != null && parentResources.size() > 0) {
            RelatedResource parentResource = (RelatedResource) parentResources.get(0);
            return loadRelatedResource(parentResource, context);
        }
        return null;
    }

    public static boolean isSystemPath(String path) {
        return path != null && path.startsWith("/system");
    }

    /**
     * Reads the stream to its end and decodes it with the platform default charset; returns null
     * on IOException. The stream is not closed here.
     */
    public static String readStreamToString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int readSize;
        String result;
        try {
            while ((readSize = in.read(buffer)) >= 0) {
                out.write(buffer, 0, readSize);
            }
            result = new String(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

	/**
	 * Cached SHA-1 for a path, valid only while the file's modification time and length match the
	 * recorded ones.
	 */
	static class FileHash implements Serializable {
		private static final long serialVersionUID = 2L;
		public long mModified;
		public long mSize;
		public String mHash;

		public FileHash(File file, String hash) {
			mModified = file.lastModified();
			mSize = file.length();
			mHash = hash;
		}
	}
	
	protected static Map sFileHashes;
	
	/**
	 * Each put cancels any pending save and reschedules it 5 seconds later, so a burst of puts
	 * causes one write.
	 */
	private static void putFileHash(String path, FileHash hash) {
		synchronized (sFileHashes) {
			sFileHashes.put(path, hash);
		}
		// No cache file means no application context was available, so hashes stay in memory only.
		if (sHashCacheFile != null) {
			// save hash later
			sHandler.removeCallbacks(sSaveHashesTask);
			sHandler.postDelayed(sSaveHashesTask, 5000L);
		}
	}
	
	/**
	 * Returns null for a null or empty path. The cached hash is reused unless the file's
	 * modification time or size changed.
	 */
	public static String getFileSha1(String path) {
		if (TextUtils.isEmpty(path))
			return null;
		
		File file = new File(path);
		// This read is not synchronized, unlike the write in putFileHash.
		FileHash hash = (FileHash) sFileHashes.get(path);
		if(hash == null || file.lastModified() != hash.mModified || file.length() != hash.mSize) {
			hash = new FileHash(file, HashUtils.getSHA1(new File(path)));
			putFileHash(path, hash);
		}
		return hash.mHash;
	}
	
	static File sHashCacheFile;
	private static Runnable sSaveHashesTask;
	private static Handler sHandler;

	static {
		Context context = ApplicationContextProvider.getInstance().getApplicationContext();
		if (context != null) {
			sHashCacheFile = new File(context.getFilesDir(), "FileHashCache");
			try {
				FileInputStream hashCacheInputStream = new FileInputStream(
						sHashCacheFile);
				ObjectInputStream in = new ObjectInputStream(
						hashCacheInputStream);
				sFileHashes = (Map) in.readObject();
				in.close();
			} catch (FileNotFoundException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sFileHashes == null) {
			sFileHashes = new HashMap();
		}
		// remove not existed files
		{
			// Stale paths are collected first and removed afterwards, because removing during the
			// key iteration would throw ConcurrentModificationException.
			ArrayList files = new ArrayList();
			for (Object fileObject : sFileHashes.keySet()) {
				String filePath = (String) fileObject;
				File file = new File(filePath);
				if (!file.exists()) {
					files.add(filePath);
				}
			}
			for (Object fileObject : files) {
				sFileHashes.remove(fileObject);
			}
		}
		// The save task runs on the main looper, whatever thread first loads this class.
		sHandler = new Handler(Looper.getMainLooper());
		sSaveHashesTask = new SaveHashesTask();
	}
	
    /**
     * 价格格式化（单位为分），如： 0 => 免费 ; 500 => 5 ; 188 => 1.88 ; 190 => 1.9 ，后接价格单位
     */
    public static String formatPrice(Context context, int price) {
        String label = null;
        if (price == 0) {
            label = context.getString(R.string.resource_price_free);
        } else if (price > 0) {
            // Example: 188 becomes "1.88", 190 becomes "1.90" then "1.9", 500 becomes "5.00", "5."
            // and then "5".
            String priceFormat = String.format("%.2f", price / 100f);
            while (priceFormat.charAt(priceFormat.length() - 1) == '0') {
                priceFormat = priceFormat.substring(0, priceFormat.length() - 1);
            }
            if (priceFormat.charAt(priceFormat.length() - 1) == '.') {
                priceFormat = priceFormat.substring(0, priceFormat.length() - 1);
            }
            label = priceFormat + context.getString(R.string.resource_price_unit);
        }
        return label;

    }

}
