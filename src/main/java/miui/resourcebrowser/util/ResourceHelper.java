/*
 * Static helpers for the resource browser: they load related and parent resources from metadata
 * files, format prices and sizes, build cache and download paths, read streams and description
 * XML, and keep a cached SHA-1 for each file path. The hash cache maps a path to a FileHash
 * snapshot of the file's modified time, length and hash. It is loaded once from a serialized file
 * when the class initializes, and entries for vanished files are pruned at that point. An entry is
 * reused while the file's time and length are unchanged, and each change posts a save task on the
 * main looper 5 s later. Reads and writes of the map lock on the map itself.
 */
package miui.resourcebrowser.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.Xml;
import android.widget.BaseAdapter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import miui.mihome.resourcebrowser.model.ResourceDataModel;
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
import miui.mihome.resourcebrowser.ResourceContext;
import miui.resourcebrowser.ResourceTag;
import miui.resourcebrowser.controller.local.LocalResourceReader;
import miui.mihome.resourcebrowser.controller.local.PersistenceException;
import miui.resourcebrowser.controller.local.ResourceReader;
import miui.resourcebrowser.model.ContentLocator;
import miui.mihome.resourcebrowser.model.RelatedResource;
import miui.mihome.resourcebrowser.model.Resource;
import miui.security.HashUtils;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated.
 */
public class ResourceHelper implements ResourceTag, ResourceCallback {
	/**
	 * removeEldestEntry runs after each insert, and this map drops its oldest entry as soon as a
	 * put brings it to 50. It therefore holds at most 49 entries, so the 50th distinct key evicts
	 * the first.
	 */
	private static Map<String, FileHash> sRecentFileHashes = new LinkedHashMap<String, FileHash>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() >= 50;
		}
	};

	private ResourceHelper() {
	}

    /**
     * Reads the metadata file found at the meta path that ContentLocator derives for the related
     * resource. A null argument and a PersistenceException both give null; the exception is
     * printed first.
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

    public static Resource loadParentResource(Resource resource, ResourceContext context) {
        // Only the first parent is loaded, and a null or empty list gives null. The resource
        // itself must not be null.
        List parentResources = resource.getParentResources();
        if (parentResources != null && parentResources.size() > 0) {
            RelatedResource parentResource = (RelatedResource) parentResources.get(0);
            return loadRelatedResource(parentResource, context);
        }
        return null;
    }

    public static boolean isSystemPath(String path) {
        // A plain prefix test on the string, so a null path is not a system path.
        return path != null && path.startsWith("/system");
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1, then decodes the bytes with the
     * platform default charset. The stream is left open for the caller to close. On an IOException
     * the bytes read so far are dropped and null is returned.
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
	 * Records the modified time and length of a file next to its hash, and getFileSha1 compares
	 * the live values with these. Entries are serialized into the cache file. If a change to this
	 * class makes stored entries unreadable, the static block prints the error and starts from an
	 * empty map.
	 */
	static class FileHash implements Serializable {
		private static final long serialVersionUID = 2L;
		public long mModified;
		public long mSize;
		public String mHash;

		public FileHash(File file, String hash) {
			// File reports both values as 0 for a missing file.
			mModified = file.lastModified();
			mSize = file.length();
			mHash = hash;
		}
	}
	
	/**
	 * Maps a path string to its FileHash. Lookups and puts lock on this map object.
	 */
	protected static Map sFileHashes;
	
	/**
	 * Stores the entry, then debounces the save: each call cancels the pending task and posts it
	 * again, so a burst of puts leads to one run 5 s after the last put. Nothing is scheduled when
	 * no application context existed at class load.
	 */
	private static void putFileHash(String path, FileHash hash) {
		synchronized (sFileHashes) {
			sFileHashes.put(path, hash);
		}
		if (sHashCacheFile != null) {
			// save hash later
			sHandler.removeCallbacks(sSaveHashesTask);
			sHandler.postDelayed(sSaveHashesTask, 5000L);
		}
	}
	
	/**
	 * A null or empty path gives null. A cached hash is reused only while both the modified time
	 * and the length match. Otherwise the file is hashed again and the result is stored; for
	 * example, an entry saved at 4096 bytes is recomputed once the file grows to 5000.
	 */
	public static String getFileSha1(String path) {
		if (TextUtils.isEmpty(path))
			return null;
		
		File file = new File(path);
		// This read is synchronized, like the write in putFileHash.
		FileHash hash;
		synchronized (sFileHashes) {
			hash = (FileHash) sFileHashes.get(path);
		}
		// The lock is released before hashing, so reading a large file does not hold up other
		// threads' lookups.
		if(hash == null || file.lastModified() != hash.mModified || file.length() != hash.mSize) {
			hash = new FileHash(file, HashUtils.getSHA1(new File(path)));
			putFileHash(path, hash);
		}
		return hash.mHash;
	}
	
	/**
	 * This is set only when an application context exists at class load, and while it stays null,
	 * putFileHash schedules no save.
	 */
	static File sHashCacheFile;
	private static Runnable sSaveHashesTask;
	/**
	 * The handler is bound to the main looper, so the save task runs on the UI thread whichever
	 * thread called putFileHash.
	 */
	private static Handler sHandler;

	static {
		// This runs once, when the class is first used. If no context is available then, the cache
		// starts empty and puts are never scheduled for saving.
		Context context = ApplicationContextProvider.getInstance().getApplicationContext();
		if (context != null) {
			sHashCacheFile = new File(context.getFilesDir(), "FileHashCache");
			try (FileInputStream hashCacheInputStream = new FileInputStream(
						sHashCacheFile)) {
				ObjectInputStream in = new ObjectInputStream(
						hashCacheInputStream);
				// A missing file is the normal first-run case and is skipped quietly. Any other
				// failure, such as a corrupt file, is printed and leaves the map null until the
				// fallback below.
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
			// Paths are collected first and removed in a second loop, because removing keys from a
			// HashMap while iterating its key set throws ConcurrentModificationException. This
			// runs during class initialization, so no lock is taken.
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
		// The handler and the task are both created here, and putFileHash needs both once the
		// cache file is set.
		sHandler = new Handler(Looper.getMainLooper());
		sSaveHashesTask = new SaveHashesTask();
	}
	
    /**
     * 价格格式化（单位为分），如： 0 => 免费 ; 500 => 5 ; 188 => 1.88 ; 190 => 1.9 ，后接价格单位
     */
    public static String formatPrice(Context context, int price) {
        String label = null;
        // A negative price matches neither branch and returns null. Zero gives the free label with
        // no unit.
        if (price == 0) {
            label = context.getString(R.string.resource_price_free);
        } else if (price > 0) {
            // String.format follows the default locale, so the separator may be a comma; that is
            // why both '.' and ',' are stripped below. Example: 1000 gives "10.00", the zero loop
            // stops at the separator and leaves "10.", and removing the separator gives "10".
            String priceFormat = String.format("%.2f", price / 100f);
            while (priceFormat.charAt(priceFormat.length() - 1) == '0') {
                priceFormat = priceFormat.substring(0, priceFormat.length() - 1);
            }
            char last = priceFormat.charAt(priceFormat.length() - 1);
            if (last == '.' || last == ',') {
                priceFormat = priceFormat.substring(0, priceFormat.length() - 1);
            }
            label = priceFormat + context.getString(R.string.resource_price_unit);
        }
        return label;

    }


    /**
     * Behaves the same as readStreamToString, including the null result on a read error.
     */
    public static String readString(InputStream in) {
        return readStreamToString(in);
    }

    /** The SHA-1 of the file, cached while the file is unchanged. */
    public static String getFileHash(String path) {
        return getFileSha1(path);
    }

    public static String getFileName(String path) {
        // Takes the last name segment of the path without touching the file system. A null path
        // gives null.
        return path == null ? null : new File(path).getName();
    }

    /** Writes the text to the file, replacing what it held. */
    public static void writeFile(String path, String content) throws IOException {
        // The text is written as UTF-8, whereas readStreamToString decodes with the default
        // charset. Null content leaves an empty file.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            if (content != null) {
                out.write(content.getBytes("UTF-8"));
            }
        }
    }

    /** System resources, and resources kept in the system theme folder, are never deleted. */
    public static boolean isSystemResourcePath(String path) {
        return isSystemPath(path) || (path != null && path.startsWith("/data/system/theme"));
    }

    /** A path that cannot be changed: a system path or one in a folder that cannot be written. */
    public static boolean isReadOnlyPath(String path) {
        if (isSystemPath(path)) {
            return true;
        }
        // A null path, or a parent folder that does not exist yet, gives false. Only an existing
        // folder that refuses writes makes a non-system path read-only.
        File parent = path == null ? null : new File(path).getParentFile();
        return parent != null && parent.exists() && !parent.canWrite();
    }

    /** Size in bytes as "512B", "3.2K" or "1.5M". */
    public static String formatFileSize(long size) {
        // Example: 1023 gives "1023B", 1536 gives "1.5K" and 3145728 gives "3.0M". The decimal
        // separator follows the default locale.
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format("%.1fK", size / 1024f);
        }
        return String.format("%.1fM", size / (1024f * 1024f));
    }

    /** Previews are shown as wide as the screen. */
    public static int getPreviewWidth(int screenWidth) {
        return screenWidth;
    }

    /** Eight density-independent pixels. */
    public static int getDefaultPadding(Activity activity) {
        // Adding 0.5 before the cast rounds to the nearest pixel. At density 1.3125, 8 × 1.3125 =
        // 10.5, which becomes 11.
        return (int) (8 * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The key the store knows a local resource by: the hash of its file. */
    public static String getResourceKey(Resource resource, ResourceContext context) {
        // When the resource has no hash, its local id is returned instead.
        return resource.getHash() != null ? resource.getHash() : resource.getLocalId();
    }

    /** The resource's title, else its file name without extension. */
    public static String getResourceName(Resource resource, ResourceContext context) {
        if (!TextUtils.isEmpty(resource.getTitle())) {
            return resource.getTitle();
        }
        // The path comes from ResourceDataModel, and a null path gives a null name.
        String name = getFileName(new ResourceDataModel(resource, context).getContentPath());
        if (name == null) {
            return null;
        }
        // Only the last dot splits off the extension, and a dot at index 0 does not count:
        // "bell.ogg" gives "bell", while ".nomedia" stays as it is.
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The files a previewer plays for the resource: its local file, else its store URL. */
    public static List getMediaPaths(Context context, Resource resource) {
        // The list holds at most one entry. It is empty when there is no existing local file and
        // no online path. A download path that is set but not on disk falls through to the online
        // path.
        List paths = new ArrayList();
        String local = resource.getDownloadPath();
        if (!TextUtils.isEmpty(local) && new File(local).exists()) {
            paths.add(local);
        } else if (!TextUtils.isEmpty(resource.getOnlinePath())) {
            paths.add(resource.getOnlinePath());
        }
        return paths;
    }

    /** Gives the resource a download path in the context's download folder when it has none. */
    public static void resolveDownloadPath(Resource resource, ResourceContext context) {
        if (!TextUtils.isEmpty(resource.getDownloadPath())) {
            return;
        }
        // Only a null title falls back to the online id; an empty title is kept. The folder is
        // joined without a separator, so it must end with one, and the extension is appended as
        // given.
        String name = resource.getTitle() != null ? resource.getTitle() : resource.getOnlineId();
        String extension = context.getResourceExtension();
        resource.setDownloadPath(context.getDownloadFolder() + name + (extension == null ? "" : extension));
    }

    /** Drops the cached preview images of the resource, so the new copy's images are shown. */
    public static void resetResource(Resource resource, ResourceContext context) {
        String folder = context.getPreviewCacheFolder();
        if (folder != null && resource.getOnlineId() != null) {
            // listFiles gives null when the folder is missing, and then nothing is deleted. Every
            // file whose name begins with the online id is removed, and delete failures are
            // ignored.
            File[] files = new File(folder).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith(resource.getOnlineId())) {
                        file.delete();
                    }
                }
            }
        }
        // The resource is marked as not old even when no cache folder or online id exists.
        resource.getStatus().setOld(false);
    }

    /** The fields of a description.xml: each element's text under its tag name. */
    public static Map<String, String> parseDescription(File file) {
        Map<String, String> result = new HashMap<>();
        try (FileInputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            String tag = null;
            // Keeps the latest start tag and stores non-whitespace text under it; an end tag
            // clears the tag. Example: <a><b>x</b>y</a> stores only b → x, and the "y" is dropped.
            // A repeated tag keeps its last value.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null && !parser.isWhitespace()) {
                    result.put(tag, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // On a read or parse error the fields gathered so far are still returned. A missing
            // file ends up here too, which gives an empty map.
            e.printStackTrace();
        }
        return result;
    }

    /** The file path behind a file or media content URI, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes query the content resolver for the DATA column. A null cursor, an empty
        // result and a RuntimeException from the query all give null. Try-with-resources closes
        // the cursor and skips a null one.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Fills the context from the intent: a context sent as REQUEST_RES_CONTEXT wins. */
    public static ResourceContext fillResourceContext(ResourceContext resourceContext, Intent intent, Context context) {
        // A context sent in the intent replaces the one passed in, which is then left untouched.
        Object sent = intent.getSerializableExtra("REQUEST_RES_CONTEXT");
        if (sent instanceof ResourceContext) {
            return (ResourceContext) sent;
        }
        // Example: code "ring" gives <cacheDir>/ring/ for data and <cacheDir>/image/ring/ for
        // images. With no code, the folders are <cacheDir>/ and <cacheDir>/image/. Folders that
        // are already set are kept.
        String code = resourceContext.getResourceCode() == null ? "" : resourceContext.getResourceCode() + "/";
        if (resourceContext.getBaseDataCacheFolder() == null) {
            resourceContext.setBaseDataCacheFolder(context.getCacheDir().getAbsolutePath() + "/" + code);
        }
        if (resourceContext.getBaseImageCacheFolder() == null) {
            resourceContext.setBaseImageCacheFolder(context.getCacheDir().getAbsolutePath() + "/image/" + code);
        }
        return resourceContext;
    }

    public static ResourceContext buildResourceContext(ResourceContext resourceContext, Intent intent, Context context) {
        // Same as fillResourceContext.
        return fillResourceContext(resourceContext, intent, context);
    }

    /** Redraws the activity's menu after its data changed. */
    public static void refreshActivity(Activity activity) {
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /** Rebinds a settings screen, so its summaries show the current resources. */
    public static void refresh(PreferenceActivity activity) {
        // Only a root adapter that is a BaseAdapter is told its data changed.
        PreferenceScreen screen = activity.getPreferenceScreen();
        if (screen != null && screen.getRootAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) screen.getRootAdapter()).notifyDataSetChanged();
        }
    }

    /** Records which ringtone type the picker was opened for, then redraws it. */
    public static void handleRingtoneType(Activity activity, int type) {
        // The type is stored in the shared config's resource context, if one exists. The activity
        // is redrawn either way.
        ResourceContext context = miui.mihome.resourcebrowser.ResourceBrowserConfig.getInstance().getResourceContext();
        if (context != null) {
            context.putExtraMeta(RingtoneManager.EXTRA_RINGTONE_TYPE, type);
        }
        refreshActivity(activity);
    }
}
