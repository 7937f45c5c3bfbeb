/*
 * Lists, searches, reloads, stores and deletes the resources kept on the device for one context.
 * getResources scans the folders picked by folders(), filters them with accepts and turns each
 * file into a Resource through LocalResourceParser, and findResources filters that scan. Changes
 * go to metadata files through LocalResourceWriter or by deleting files, and each changing method
 * then calls notifyUpdated so listeners refresh.
 */
package miui.mihome.resourcebrowser.controller;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.local.LocalResourceParser;
import miui.mihome.resourcebrowser.controller.local.LocalResourceWriter;
import miui.mihome.resourcebrowser.controller.local.PersistenceException;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourceDataModel;

/**
 * The resources stored on the device for a context. A self-describing kind (wallpaper, ringtone)
 * is read from the files in the source and download folders; any other kind from the metadata
 * (.mrm) files in the meta folder.
 */
public class LocalDataManager extends DataManager {
    private final LocalResourceParser mParser;
    private final LocalResourceWriter mWriter;

    public LocalDataManager(ResourceContext context) {
        super(context);
        mParser = new LocalResourceParser(context);
        mWriter = new LocalResourceWriter(context);
    }

    /**
     * Self-describing kinds are read straight from their files, so the source folders and the
     * download folder are scanned; other kinds scan only the meta folder, and nothing is scanned
     * when it is null.
     */
    private List<File> folders() {
        List<File> folders = new ArrayList<>();
        if (mContext.isSelfDescribing()) {
            for (String path : mContext.getSourceFolders()) {
                folders.add(new File(path));
            }
            if (mContext.getDownloadFolder() != null) {
                folders.add(new File(mContext.getDownloadFolder()));
            }
        } else if (mContext.getMetaFolder() != null) {
            folders.add(new File(mContext.getMetaFolder()));
        }
        return folders;
    }

    private boolean accepts(File file) {
        // Directories and hidden files, whose names begin with a dot, are never resources.
        if (!file.isFile() || file.getName().startsWith(".")) {
            return false;
        }
        if (!mContext.isSelfDescribing()) {
            return file.getName().endsWith(".mrm");
        }
        String extension = mContext.getResourceExtension();
        // An empty extension accepts every file; with ".mp3", song.mp3 is taken and cover.jpg is
        // not.
        return TextUtils.isEmpty(extension) || file.getName().endsWith(extension);
    }

    /** Every local resource, each file once. */
    public List<Resource> getResources() {
        List<Resource> result = new ArrayList<>();
        // Paths already read are recorded, so a file reached through two listed folders, such as a
        // download folder that is also a source folder, is parsed once.
        List<String> seen = new ArrayList<>();
        for (File folder : folders()) {
            File[] files = folder.listFiles();
            // listFiles gives null for a folder that is missing or is not a directory, and that
            // folder is skipped.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (!accepts(file) || seen.contains(file.getAbsolutePath())) {
                    continue;
                }
                seen.add(file.getAbsolutePath());
                try {
                    result.add(mParser.parseResource(file));
                } catch (PersistenceException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /** The local resources whose title contains the keyword, ignoring case. */
    public List<Resource> findResources(String keyword) {
        List<Resource> result = new ArrayList<>();
        // A null or empty keyword matches every resource; otherwise the keyword "Blue" matches the
        // title "Deep blue sea", and a resource with no title never matches.
        String key = keyword == null ? "" : keyword.toLowerCase();
        for (Resource resource : getResources()) {
            String title = resource.getTitle();
            if (key.isEmpty() || (title != null && title.toLowerCase().contains(key))) {
                result.add(resource);
            }
        }
        return result;
    }

    public boolean isLocalResource(Resource resource) {
        // A resource counts as local only when the metadata file at its model's meta path exists.
        String path = new ResourceDataModel(resource, mContext).getMetaPath();
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** A local copy that the store has updated since it was stored. */
    public boolean hasUpdate(Resource resource) {
        return isLocalResource(resource) && resource.getStatus().isOld();
    }

    /** Reads the stored fields back into the resource. */
    public void reloadResource(Resource resource) {
        String path = new ResourceDataModel(resource, mContext).getMetaPath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        try {
            Resource stored = mParser.parseResource(new File(path));
            resource.mergeLocalProperties(stored);
            // Stored local fields are merged in, but the product id is taken from the file only
            // when the resource has none.
            if (resource.getProductId() == null) {
                resource.setProductId(stored.getProductId());
            }
        } catch (PersistenceException e) {
            e.printStackTrace();
        }
    }

    /** Stores the resource's metadata, for kinds that keep it apart from the file. */
    public void updateResource(Resource resource) {
        // Self-describing kinds and resources without a local id write nothing, but listeners are
        // told in every case.
        if (!mContext.isSelfDescribing() && resource.getLocalId() != null) {
            try {
                mWriter.write(new File(new ResourceDataModel(resource, mContext).getMetaPath()), resource);
            } catch (PersistenceException e) {
                e.printStackTrace();
            }
        }
        notifyUpdated(resource);
    }

    /** Forgets the resource: its metadata goes, its downloaded file stays. */
    public void removeResource(Resource resource) {
        // Self-describing kinds have no separate metadata file, so only the local flag changes for
        // them.
        if (!mContext.isSelfDescribing()) {
            String meta = new ResourceDataModel(resource, mContext).getMetaPath();
            if (meta != null) {
                new File(meta).delete();
            }
        }
        resource.getStatus().setLocal(false);
        notifyUpdated(resource);
    }

    /** Deletes the resource's files: metadata, content and download. */
    public void deleteResource(Resource resource) {
        ResourceDataModel model = new ResourceDataModel(resource, mContext);
        // Null paths are skipped; a missing file only makes delete return false, which is ignored.
        for (String path : new String[] {model.getMetaPath(), model.getContentPath(), model.getRightsPath(),
                resource.getDownloadPath()}) {
            if (path != null) {
                new File(path).delete();
            }
        }
        resource.getStatus().setLocal(false);
        notifyUpdated(resource);
    }
}
