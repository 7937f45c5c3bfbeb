/*
 * Keeps a queue of download tasks and hands them to the platform download service through two
 * background handler threads: one for dispatching and one for queries. A task is added to the
 * front or back of pendingQueue, and a dispatch is scheduled. The state of a key is then looked up
 * in three places in turn: downloadTasks for entries with a recorded status, downloadingKeys for
 * tasks in flight, and pendingQueue for tasks still waiting. initializeThreads must run before the
 * handlers or the download manager are used, and cancelDownload and addDownloadTask call it first.
 * When a task ends, notifyFinished reports to the listeners, checks the file hash and schedules
 * the next dispatch.
 */
package miui.resourcebrowser.controller.local;

import android.app.MiuiDownloadManager;
import android.content.Context;
import android.os.HandlerThread;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import com.miui.home.R;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.Resource;
import miui.resourcebrowser.ApplicationContextProvider;
import miui.resourcebrowser.ResourceActionListener;
import miui.resourcebrowser.util.ResourceHelper;

public class ResourceDownloadService {
   private static volatile ResourceDownloadService instance;
   /**
    * Volatile because initializeThreads uses it as the flag of its double-checked setup: it is
    * assigned last, after both handlers exist, so a non-null value means the threads are ready.
    */
   volatile MiuiDownloadManager downloadManager;
   private DispatchHandler dispatchHandler;
   DownloadListener listener;
   private QueryHandler queryHandler;
   private Context mContext = ApplicationContextProvider.getContext().getApplicationContext();
   /**
    * Keyed by task key; an entry here wins over downloadingKeys and pendingQueue in
    * getDownloadStatus.
    */
   ConcurrentHashMap downloadTasks = new ConcurrentHashMap();
   ConcurrentHashMap downloadingKeys = new ConcurrentHashMap();
   ConcurrentLinkedDeque pendingQueue = new ConcurrentLinkedDeque();
   int maxConcurrentDownloads = 10;
   private final CopyOnWriteArrayList<ResourceActionListener> actionListeners = new CopyOnWriteArrayList<>();

   private ResourceDownloadService() {
   }

   /**
    * Double-checked lazy creation; instance is volatile, so another thread sees it only after
    * construction is complete.
    */
   public static ResourceDownloadService getInstance() {
      if(instance == null) {
         synchronized(ResourceDownloadService.class) {
            if(instance == null) {
               instance = new ResourceDownloadService();
            }
         }
      }

      return instance;
   }

   /**
    * Starts both handler threads and fetches the download manager once; later calls return at the
    * outer check once downloadManager is set.
    */
   public void initializeThreads() {
      if(this.downloadManager == null) {
         synchronized(this) {
            if(this.downloadManager == null) {
               HandlerThread queryThread = new HandlerThread("ResourceDownloadService.QueryThread");
               queryThread.start();
               this.queryHandler = new QueryHandler(this, queryThread.getLooper());
               HandlerThread dispatchThread = new HandlerThread("ResourceDownloadService.DispatchThread");
               dispatchThread.start();
               this.dispatchHandler = new DispatchHandler(this, dispatchThread.getLooper());
               this.downloadManager = (MiuiDownloadManager)this.mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            }
         }
      }

   }

   public void setListener(DownloadListener listener) {
      this.listener = listener;
   }

   public void setMaxConcurrentDownloads(int max) {
      // The default is 10; a call with 0 or -3 stores 1, so the limit never drops below one.
      if(max <= 0) {
         max = 1;
      }

      this.maxConcurrentDownloads = max;
   }

   public void cancelDownload(long downloadId) {
      this.initializeThreads();
      this.dispatchHandler.cancelDownload(downloadId);
   }

   /**
    * Returns false only for a null task; otherwise the task is queued and a dispatch is scheduled,
    * with atFront passed on to the dispatch handler as well.
    */
   public boolean addDownloadTask(DownloadTask downloadTask, boolean atFront) {
      boolean added;
      if(downloadTask == null) {
         added = false;
      } else {
         this.initializeThreads();
         if(atFront) {
            this.pendingQueue.addFirst(downloadTask);
         } else {
            this.pendingQueue.addLast(downloadTask);
         }

         this.dispatchHandler.scheduleDispatch(atFront);
         added = true;
      }

      return added;
   }

   public DownloadStatus getDownloadStatus(String key) {
      DownloadStatus downloadStatus;
      // The null check comes first because ConcurrentHashMap.get and containsKey throw
      // NullPointerException on a null key.
      if(key == null) {
         downloadStatus = DownloadStatus.STATUS_NONE;
      } else {
         DownloadEntry entry = (DownloadEntry)this.downloadTasks.get(key);
         if(entry != null) {
            downloadStatus = entry.status;
         } else if(this.downloadingKeys.containsKey(key)) {
            downloadStatus = DownloadStatus.STATUS_DOWNLOADING;
         } else {
            // Linear scan of the waiting tasks: the loop returns STATUS_NONE when the iterator
            // runs out, and leaves only when a task's key equals key, which gives STATUS_WAITING.
            // For a queue [a, b] and key "b", a fails the comparison and b matches.
            Iterator iterator = this.pendingQueue.iterator();

            do {
               if(iterator.hasNext()) continue;
               return DownloadStatus.STATUS_NONE;
            } while(!key.equals(((DownloadTask)iterator.next()).getKey()));

            downloadStatus = DownloadStatus.STATUS_WAITING;
         }
      }

      return downloadStatus;
   }

   /**
    * Codes 1, 2, 4, 8 and 16 map to pending, downloading, paused, success and failed; any other
    * code, 0 or 3 included, gives STATUS_ERROR.
    */
   public static DownloadStatus getStatusFromCode(int code) {
      DownloadStatus status;
      switch(code) {
      case 1:
         status = DownloadStatus.STATUS_PENDING;
         break;
      case 2:
         status = DownloadStatus.STATUS_DOWNLOADING;
         break;
      case 4:
         status = DownloadStatus.STATUS_PAUSED;
         break;
      case 8:
         status = DownloadStatus.STATUS_SUCCESS;
         break;
      case 16:
         status = DownloadStatus.STATUS_FAILED;
         break;
      default:
         status = DownloadStatus.STATUS_ERROR;
         break;
      }

      return status;
   }

   // Keys have the form "prefix:suffix"; without a prefix the key is the suffix alone.
   static String buildKey(String prefix, String key) {
      // With prefix "theme" and key "42" the result is "theme:42"; a null prefix returns key as
      // given.
      if(prefix != null) {
         StringBuilder builder = (new StringBuilder()).append(prefix);
         String separator = ":";
         key = builder.append(separator).append(key).toString();
      }
      return key;
   }

   static String extractKeyPrefix(String key) {
      if(key != null) {
         // Only a key with exactly one separator has a prefix: "theme:42" gives "theme", while
         // "42" and "a:b:c" give null.
         String[] parts = key.split(":");
         if(parts.length == 2) {
            String prefix = parts[0];
            key = prefix;
         } else {
            key = null;
         }
      } else {
         key = null;
      }
      return key;
   }

   static String extractKeySuffix(String key) {
      if(key != null) {
         // For "theme:42" the result is "42"; a key that does not split into exactly two parts,
         // such as "42" or "a:b:c", comes back unchanged.
         String[] parts = key.split(":");
         if(parts.length == 2) {
            String suffix = parts[1];
            key = suffix;
         }
      }

      return key;
   }

   public void addDownloadListener(ResourceActionListener l) {
      // addIfAbsent keeps one registration per listener, so adding the same object twice does not
      // double its callbacks.
      actionListeners.addIfAbsent(l);
   }

   public void removeDownloadListener(ResourceActionListener l) {
      actionListeners.remove(l);
   }

   /** A resource is downloading while its task waits, runs or is paused. */
   public boolean isDownloading(Resource resource) {
      // A resource without an online id gets STATUS_NONE from the null check in getDownloadStatus
      // and so counts as not downloading.
      DownloadStatus status = getDownloadStatus(resource.getOnlineId());
      return status == DownloadStatus.STATUS_WAITING || status == DownloadStatus.STATUS_DOWNLOADING
            || status == DownloadStatus.STATUS_PENDING || status == DownloadStatus.STATUS_PAUSED;
   }

   /** The text for the state of the resource's download, or 0 when it does not download. */
   public int getDownloadStatusTextId(Resource resource) {
      switch(getDownloadStatus(resource.getOnlineId())) {
      case STATUS_WAITING:
      case STATUS_PENDING:
         return R.string.status_pending;
      case STATUS_DOWNLOADING:
      case STATUS_PAUSED:
         return R.string.resource_download;
      case STATUS_FAILED:
      case STATUS_ERROR:
         return R.string.download_failed;
      // STATUS_SUCCESS and STATUS_NONE both fall here, so a finished download also yields 0.
      default:
         return 0;
      }
   }

   /** Queues the resource's file for download to its download path; an update goes first. */
   public boolean downloadResource(Resource resource, ResourceContext context, boolean update) {
      // Runs first so that getDownloadPath below returns the resolved path.
      ResourceHelper.resolveDownloadPath(resource, context);
      if (resource.getOnlineId() == null || resource.getOnlinePath() == null) {
         return false;
      }
      DownloadTask task = new DownloadTask(resource.getOnlineId(), resource.getOnlinePath(), resource.getDownloadPath());
      task.title = resource.getTitle();
      task.resourceCode = context.getResourceCode();
      task.format = context.getResourceExtension();
      task.hash = resource.getHash();
      // Dropping the old entry lets getDownloadStatus fall through to the downloading and waiting
      // checks, so a re-download of a finished or failed key reports as waiting rather than its
      // old status.
      this.downloadTasks.remove(task.key);
      return addDownloadTask(task, update);
   }

   /**
    * Reports a finished download: to the listener, and to the action listeners with the check of
    * the file against the expected hash. Then the next tasks are dispatched.
    */
   void notifyFinished(DownloadTask task, boolean success) {
      if(this.listener != null) {
         if(success) {
            this.listener.onDownloadSuccessful(task.key, task.path);
         } else {
            this.listener.onDownloadFailed(task.key, task.path);
         }
      }
      // The SHA-1 is read only after success, so a failed task gets a null actual hash and is
      // never valid. With an expected hash "abc" and a file hash "abd", valid is false: each
      // action listener gets onDownloadValidated with false and no onDownloadSuccessful.
      String actual = success ? ResourceHelper.getFileSha1(task.path) : null;
      // A task with no expected hash passes on success alone.
      boolean valid = success && (task.hash == null || task.hash.equals(actual));
      for(ResourceActionListener l : this.actionListeners) {
         l.onDownloadValidated(task.path, task.hash, actual, valid);
         if(valid) {
            l.onDownloadSuccessful(task.resourceCode, task.format, task.path);
         }
      }
      // Scheduled at the back after every finished task, valid or not, so the dispatcher moves on
      // to the waiting tasks.
      this.dispatchHandler.scheduleDispatch(false);
   }

   public static enum DownloadStatus {
      STATUS_NONE,
      STATUS_WAITING,
      STATUS_DOWNLOADING,
      STATUS_PENDING,
      STATUS_PAUSED,
      STATUS_FAILED,
      STATUS_SUCCESS,
      STATUS_ERROR;
   }
}
