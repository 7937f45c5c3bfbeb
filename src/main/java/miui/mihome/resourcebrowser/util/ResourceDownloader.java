/*
 * Queues resource downloads with the download service and passes results to one listener.
 * enqueueDownload checks the online url, may write sidecar files, prepares the target folder and
 * then enqueues; download and downloadResource turn the id into a boolean. init registers the
 * ResourceDownloadReceiver once and release unregisters it. notifySuccess and notifyFailure
 * forward to the listener given to setListener.
 */
package miui.mihome.resourcebrowser.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.net.URI;

import com.miui.home.config.ResourceConfig;
import com.miui.home.downloadmanager2.base.WebAddress;
import com.miui.home.resourcebrowser.download.AppDownloadChecker;
import com.miui.home.resourcebrowser.download.DownloadStateReceiver;

import com.miui.home.resourcebrowser.util.FileUtils;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.ResourceDirectories;
import miui.mihome.resourcebrowser.controller.local.ContextWriter;
import miui.mihome.resourcebrowser.controller.local.LocalContextWriter;
import miui.mihome.resourcebrowser.controller.local.LocalResourceWriter;
import miui.mihome.resourcebrowser.controller.local.PersistenceException;
import miui.mihome.resourcebrowser.controller.local.ResourceWriter;
import miui.mihome.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.ResourceHelper;
import miui.mihome.resourcebrowser.model.ResourceDataModel;

public  class ResourceDownloader
    implements ResourceDirectories
{ 

    Context mContext;
    private ResourceDownloadListener listener;
    private ResourceConfig downloadManager;
    protected DownloadStateReceiver downloadInstaller;
    /**
     * With lastUrl and lastResult, forms a one-entry cache for isDownloading. It stays null until
     * the first non-empty query.
     */
    private Long lastCheckTime;
    private String lastUrl;
    private boolean lastResult;
    private ResourceWriter localStore;
    private ContextWriter localHelper;
    private ResourceContext resourceContext;
    /**
     * Keeps the receiver registered at most once between init and release.
     */
    private boolean initialized;

    public ResourceDownloader(Context context, ResourceContext resourceContext1)
    {
        super();
        initialized = false;
        mContext = context;
        resourceContext = resourceContext1;
        localStore = new LocalResourceWriter(resourceContext1);
        localHelper = new LocalContextWriter();
        downloadManager = ResourceConfig.getInstance(context);
        downloadInstaller =  new ResourceDownloadReceiver(this, downloadManager);
    }

    private static URI parseUri(String url)
    {
        URI uri = null;
        try
        {
            WebAddress address;
            String path;
            String pathWithoutQuery;
            String query;
            
            // The url bytes are URL-decoded before WebAddress splits them into scheme, auth info,
            // host, port and path.
            address = new WebAddress(new String(URLUtil.decode(url.getBytes())));
            
            path = address.mPath;
            String fragment;
            
            // The fragment is cut at the last '#', then the query at the last '?'. For example,
            // /a/b?x=1#top gives path /a/b, query x=1 and fragment top.
            if(path.length() > 0)
            {
                int i = path.lastIndexOf('#');
                if(i != -1)
                {
                    fragment = path.substring(i + 1);
                    path = path.substring(0, i);
                } else
                {
                    fragment = null;
                }
                int j = path.lastIndexOf('?');
                if(j != -1)
                {
                    query = path.substring(j + 1);
                    pathWithoutQuery = path.substring(0, j);
                } else
                {
                    pathWithoutQuery = path;
                    query = null;
                }
            } else
            {
                pathWithoutQuery = path;
                fragment = null;
                query = null;
            }
            // Any exception while parsing or building the URI leaves the result null.
            uri = new URI(address.mScheme, address.mAuthInfo, address.mHost, address.mPort, pathWithoutQuery, query, fragment);
        }
        catch(Exception e) {}
        return uri;
    }

    public void release()
    {
        if(initialized)
        {
            if(downloadInstaller != null)
                downloadInstaller.unregister(mContext);
            initialized = false;
        }
    }
    
    /**
     * 下载文件
     */
    public boolean downloadResource(Resource resource)
    {
        return download(resource, false);
    }

    /**
     * Returns the enqueue id, or -1 when the online path cannot be parsed or a sidecar file cannot be written.
     */
    public long enqueueDownload(ResourceConfig resourceconfig, Resource resource)
    {
        long result = -1L;
        //获取远程地址
        String url = (new ResourceDataModel(resource, resourceContext)).getOnlinePath();
        // Runs before getDownloadPath, so the path read next is the resolved one.
        ResourceHelper.resolveDownloadPath(resource, resourceContext);
        String nativePath = resource.getDownloadPath();
        String title = resource.getTitle();
        // An unparseable url returns -1 before anything is written to disk.
        if(parseUri(url) == null)
            return result;
        // A non-self-describing context gets two sidecar files in the async import folder:
        // "<onlineId>.mrm" holding the resource, and "<onlineId>" holding the context. A write
        // failure is printed, and the download is not enqueued.
        if(!resourceContext.isSelfDescribing())
        {
            File file = new File(resourceContext.getAsyncImportFolder());
            File metaFile = new File(file, (new StringBuilder()).append(resource.getOnlineId()).append(".mrm").toString());
            File contextFile = new File(file, resource.getOnlineId());
            try
            {
                file.mkdirs();
                localStore.write(metaFile, resource);
                localHelper.write(contextFile, resourceContext);
            }
            catch(PersistenceException persistenceexception)
            {
                persistenceexception.printStackTrace();
                return result;
            }
        }
        // 0775 is octal: owner and group may write the parent folder, others only read and search.
        FileUtils.setPermissions(new File(nativePath).getParentFile(), 0775, -1, -1);
        // Any file named nativePath plus '.temp' is deleted before enqueuing.
        String tempPath = (new StringBuilder()).append(nativePath).append(".temp").toString();
        (new File(tempPath)).delete();
        // The result is the download service's id; download counts 0 or more as accepted.
        result = AppDownloadChecker.enqueue(mContext, resourceconfig, url, nativePath, title, resource.getOnlineId());
        return result;
    }


    public void ensureInitialized()
    {
        init(false);
    }

    public void init(boolean force)
    {
        // Repeat calls do nothing until release clears the flag.
        if(initialized)
            return;
        downloadInstaller.register(mContext);
        initialized = true;
    }

    public boolean download(Resource resource, boolean overwrite)
    {
        boolean result = false;
        if(enqueueDownload(downloadManager, resource) >= 0L)
            result = true;
        return result;
    }
    public boolean isDownloading(String url)
    {
        boolean downloading = false;
        // Empty urls are reported as not downloading and leave the cache unchanged.
        if(TextUtils.isEmpty(url))
            downloading = false;
        else
        {
            // A repeat query for the same url within 500 ms reuses the last answer. Two checks 200
            // ms apart cause one service query.
            if(url.equals(lastUrl) && System.currentTimeMillis() - lastCheckTime.longValue() < 500L)
                return lastResult;
            downloading = AppDownloadChecker.isDownloading(mContext, downloadManager, url);
            lastResult = downloading;
            lastUrl = url;
            lastCheckTime = Long.valueOf(System.currentTimeMillis());
        }
        return downloading;
    }

    public void notifySuccess(String nativePath, String onlineId)
    {
        // With no listener set, the result is dropped.
        if(listener != null)
            listener.onDownloadSuccess(nativePath, onlineId);
    }

    public void notifyFailure(String nativePath, String onlineId)
    {
        if(listener != null)
            listener.onDownloadFailure(nativePath, onlineId);
    }

    public void setListener(ResourceDownloadListener resourcedownloadlistener)
    {
        listener = resourcedownloadlistener;
    }

}
