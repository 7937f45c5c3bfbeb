/*
 * Turns a downloaded file into entries of the local store for one context. importResource checks
 * the download, and for a kind that is not self-describing performImport unpacks the archive with
 * unzipResource. It then builds a new Resource from the store fields and description.xml, copies
 * previews, moves component files into sub-resources and writes the metadata. The unpacked folder
 * is scratch space: previews are copied and component files moved out of it before deleteContent
 * removes it. Protected hooks such as getComponentFiles and getPreviewPrefixes let subclasses
 * change what is taken from the archive.
 */
package miui.mihome.resourcebrowser.controller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.miui.home.resourcebrowser.util.FileUtils;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.local.LocalResourceWriter;
import miui.mihome.resourcebrowser.controller.local.PersistenceException;
import miui.mihome.resourcebrowser.model.RelatedResource;
import miui.mihome.resourcebrowser.model.RelatedResourcePaths;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourceDataModel;
import miui.resourcebrowser.util.ResourceHelper;

/**
 * Brings a downloaded resource file into the local store. A self-describing file (a wallpaper, a
 * ringtone) is stored as it is. An archive is unpacked: its preview images are copied to the
 * preview folder, each component file becomes a sub-resource under its own code, and the
 * resource's metadata is written to the meta folder.
 */
public class LocalResourceImporter {
    /** Makes the local ids of imported resources. */
    public static class IdGenerator {
        public String generateId() {
            return UUID.randomUUID().toString();
        }
    }

    protected final ResourceContext resourceContext;
    protected final IdGenerator idGenerator = new IdGenerator();
    private final LocalResourceWriter mWriter;

    public LocalResourceImporter(ResourceContext context) {
        resourceContext = context;
        mWriter = new LocalResourceWriter(context);
    }

    /** True when the resource's file was imported. */
    public boolean importResource(Resource resource) {
        String path = resource.getDownloadPath();
        // The import fails when there is no download path or the path is not a regular file; a
        // self-describing file needs no unpacking and stays where it was downloaded.
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        if (resourceContext.isSelfDescribing()) {
            return true;
        }
        return performImport(resource);
    }

    protected boolean performImport(Resource resource) {
        String path = unzipResource(resource);
        // A null path means no import folder is set or the archive could not be read, and then
        // nothing is written.
        if (path == null) {
            return false;
        }
        File folder = new File(path);
        // A fresh Resource takes only the copied fields, so previews and sub-resources of the
        // argument are not carried into the new metadata.
        Resource local = new Resource();
        copyResourceInfo(local, resource);
        File description = new File(folder, "description.xml");
        if (description.exists()) {
            applyDescription(local, ResourceHelper.parseDescription(description));
        }
        // An existing local id is kept, so a re-import overwrites the same metadata and preview
        // folder; only a new resource gets a generated id.
        local.setLocalId(resource.getLocalId() != null ? resource.getLocalId() : idGenerator.generateId());
        // Hash and size describe the downloaded archive, not the unpacked files.
        local.setHash(ResourceHelper.getFileHash(resource.getDownloadPath()));
        local.setSize(new File(resource.getDownloadPath()).length());
        importPreviews(folder, getPreviewFolder(local.getLocalId()), local,
                getPreviewPrefixes(getBaseResourceCode()));
        boolean ok = importExtraResources(folder, local);
        // Cleanup must come after the preview copy and the component moves, which read from this
        // folder; the metadata is saved afterwards whatever ok is.
        deleteContent(folder.getAbsolutePath());
        saveResourceMeta(local, getBaseResourceCode());
        return ok;
    }

    /** Unpacks the downloaded archive into the import folder; the path ends with a separator. */
    protected String unzipResource(Resource resource) {
        String base = resourceContext.getAsyncImportFolder();
        if (base == null) {
            return null;
        }
        // The target is named after the download, so /dl/theme.mtz unpacks into theme.mtz.unzip
        // inside the import folder; emptying it first keeps out files of an earlier unpack.
        File target = new File(base, new File(resource.getDownloadPath()).getName() + ".unzip");
        deleteContent(target.getAbsolutePath());
        try (ZipFile zip = new ZipFile(resource.getDownloadPath())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                // Entries whose canonical path does not begin with the target folder's canonical
                // path, such as ../x, are skipped.
                if (!out.getCanonicalPath().startsWith(target.getCanonicalPath())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // File entries can come without entries for their folders, so the parent folders
                // are made here.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    FileUtils.copyToFile(in, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return target.getAbsolutePath() + File.separator;
    }

    /** Copies prefix0.ext, prefix1.ext... while they exist, as built-in previews and thumbnails. */
    protected void copyPreviewImages(File folder, String targetFolder, Resource resource, String prefix,
            String extension) {
        // Numbering starts at 0 and stops at the first missing index: with cover_0.jpg,
        // cover_1.jpg and cover_3.jpg, only the first two are copied.
        for (int i = 0; ; i++) {
            File image = new File(folder, prefix + i + extension);
            if (!image.isFile()) {
                return;
            }
            // targetFolder must end with a separator, as getPreviewFolder's result does, because
            // the name is appended directly.
            String target = targetFolder + image.getName();
            // A failed copy adds nothing but does not end the loop; each copied image serves as
            // both thumbnail and preview.
            if (FileUtils.copy(image, new File(target))) {
                resource.addBuildInThumbnail(target);
                resource.addBuildInPreview(target);
            }
        }
    }

    protected void importPreviews(File folder, String targetFolder, Resource resource, List prefixes) {
        // The lists are cleared first, so each import starts from this archive's images only, even
        // when the archive has no preview folder.
        resource.clearBuildInThumbnails();
        resource.clearBuildInPreviews();
        File previews = new File(folder, "preview");
        if (!previews.isDirectory()) {
            return;
        }
        new File(targetFolder).mkdirs();
        for (Object prefix : prefixes) {
            copyPreviewImages(previews, targetFolder, resource, (String) prefix, ".jpg");
            copyPreviewImages(previews, targetFolder, resource, (String) prefix, ".png");
        }
    }

    /** A resource for one component file of the archive, of the given code. */
    protected Resource buildSubResource(File folder, File file, Resource parent, String code) {
        Resource sub = new Resource();
        // Each sub-resource gets a new id on every import and shares the parent's descriptive
        // fields, while its hash and size come from its own file.
        sub.setLocalId(idGenerator.generateId());
        sub.setTitle(parent.getTitle());
        sub.setAuthor(parent.getAuthor());
        sub.setDesigner(parent.getDesigner());
        sub.setVersion(parent.getVersion());
        sub.setHash(ResourceHelper.getFileHash(file.getAbsolutePath()));
        sub.setSize(file.length());
        // The parent link names the parent's local id under the base code, so the sub-resource
        // leads back to the archive's resource.
        RelatedResource owner = new RelatedResource();
        owner.setLocalId(parent.getLocalId());
        owner.setResourceCode(getBaseResourceCode());
        sub.addParentResources(owner);
        return sub;
    }

    protected List getPreviewPrefixes(String code) {
        List<String> prefixes = resourceContext.getBuildInImagePrefixes();
        return prefixes == null ? new ArrayList<String>() : prefixes;
    }

    protected String getBaseResourceCode() {
        return resourceContext.getResourceCode();
    }

    /** Resource code to component file name within the unpacked archive. */
    protected Map getComponentFiles(File folder) {
        // Returns no components, so importExtraResources does nothing unless a subclass overrides
        // this method.
        return new HashMap<String, String>();
    }

    /**
     * Makes a sub-resource of every component file of the archive (other than the base code) and
     * moves the file to that sub-resource's content path.
     */
    protected boolean importExtraResources(File folder, Resource resource) {
        boolean ok = true;
        for (Object o : getComponentFiles(folder).entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String code = (String) entry.getKey();
            File file = new File(folder, (String) entry.getValue());
            // The base code's file is the resource itself and is skipped, as are file names the
            // archive does not contain.
            if (code.equals(getBaseResourceCode()) || !file.exists()) {
                continue;
            }
            Resource sub = buildSubResource(folder, file, resource, code);
            // An existing entry for the code is reused and given the new sub-resource id, so the
            // parent lists each code once.
            RelatedResource related = findRelatedResource(code, resource.getSubResources());
            if (related == null) {
                related = new RelatedResource();
                related.setResourceCode(code);
                resource.addSubResources(related);
            }
            related.setLocalId(sub.getLocalId());
            File content = new File(new RelatedResourcePaths(related, resourceContext).getContentPath());
            content.getParentFile().mkdirs();
            // Any earlier content at the target is removed so that the move can take its place.
            content.delete();
            // A failed move makes the result false, but the remaining components are still
            // processed and this sub-resource's metadata is still written.
            ok &= file.renameTo(content);
            saveResourceMeta(sub, code);
        }
        return ok;
    }

    protected RelatedResource findRelatedResource(String code, List related) {
        // A null list and no match both give null; with duplicates, the first match wins.
        if (related == null) {
            return null;
        }
        for (Object o : related) {
            RelatedResource r = (RelatedResource) o;
            if (code.equals(r.getResourceCode())) {
                return r;
            }
        }
        return null;
    }

    /** Writes the resource's metadata to its path in this context. */
    protected void saveResource(Resource resource) {
        write(new ResourceDataModel(resource, resourceContext).getMetaPath(), resource);
    }

    /** Writes the resource's metadata to the meta folder of the code. */
    protected void saveResourceMeta(Resource resource, String code) {
        // A RelatedResource is built only to reach the path layout of the given code, which for a
        // sub-resource differs from this context's own code.
        RelatedResource related = new RelatedResource();
        related.setLocalId(resource.getLocalId());
        related.setResourceCode(code);
        write(new RelatedResourcePaths(related, resourceContext).getMetaPath(), resource);
    }

    private void write(String path, Resource resource) {
        // A null path writes nothing, and write errors are only printed, so an import still
        // reports success when its metadata was not saved.
        if (path == null) {
            return;
        }
        try {
            mWriter.write(new File(path), resource);
        } catch (PersistenceException e) {
            e.printStackTrace();
        }
    }

    /** Deletes the file or folder at the path, with everything in it. */
    protected void deleteContent(String path) {
        if (path != null) {
            deleteRecursively(new File(path));
        }
    }

    private static void deleteRecursively(File file) {
        // Children go first because a folder must be empty before it can be deleted; listFiles
        // gives null for a plain file, which is then deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** Copies the descriptive and store fields of the source into the target. */
    protected void copyResourceInfo(Resource target, Resource source) {
        // Local id, hash, size, previews and sub-resources are not copied; performImport sets
        // those itself.
        target.setOnlineId(source.getOnlineId());
        target.setOnlinePath(source.getOnlinePath());
        target.setDownloadPath(source.getDownloadPath());
        target.setTitle(source.getTitle());
        target.setAuthor(source.getAuthor());
        target.setDesigner(source.getDesigner());
        target.setVersion(source.getVersion());
        target.setDescription(source.getDescription());
        target.setProductId(source.getProductId());
        target.setProductPrice(source.getProductPrice());
        target.setPlatform(source.getPlatform());
        target.setUpdatedTime(source.getUpdatedTime());
        target.setExtraMeta(source.getExtraMeta());
    }

    /** Takes the fields of a description.xml that the resource lacks. */
    protected void applyDescription(Resource resource, Map description) {
        if (description == null) {
            return;
        }
        // Each field is filled only while it is still null, so the store's values win over the
        // archive's; a missing key leaves the field null.
        if (resource.getTitle() == null) {
            resource.setTitle((String) description.get("title"));
        }
        if (resource.getAuthor() == null) {
            resource.setAuthor((String) description.get("author"));
        }
        if (resource.getDesigner() == null) {
            resource.setDesigner((String) description.get("designer"));
        }
        if (resource.getVersion() == null) {
            resource.setVersion((String) description.get("version"));
        }
        if (resource.getDescription() == null) {
            resource.setDescription((String) description.get("description"));
        }
    }

    /** The folder of a resource's built-in preview images; ends with a separator. */
    protected String getPreviewFolder(String localId) {
        // The strings are joined directly, so with the folder /x/preview/ and the id abc the
        // result is /x/preview/abc/.
        return resourceContext.getBuildInImageFolder() + localId + File.separator;
    }
}
