package com.android.thememanager.importing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.android.thememanager.ThemeConstants;
import com.android.thememanager.util.ThemeHelper;
import com.miui.home.util.ShellExecutor;
import miui.mihome.common.FileHelper;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.LocalResourceImporter;
import miui.mihome.resourcebrowser.controller.local.MetaResourceParser;
import miui.mihome.resourcebrowser.controller.local.PersistenceException;
import miui.mihome.resourcebrowser.controller.local.ResourceParser;
import miui.mihome.resourcebrowser.model.RelatedResource;
import miui.mihome.resourcebrowser.model.RelatedResourcePaths;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourcePaths;
import miui.resourcebrowser.util.ResourceHelper;

public class ThemeResourceController extends LocalResourceImporter implements ThemeConstants {
    public ThemeResourceController(ResourceContext resourceContext) {
        super(resourceContext);
    }

    /**
     * If the download lists a "theme" parent, its stored meta is the starting point, so the
     * existing local id is kept; a parse failure leaves the fresh Resource.
     */
    private Resource createLocalResource(File file, Resource resource, Resource resource2) {
        RelatedResource relatedResource;
        // The first parent with code "theme" wins; later ones are ignored.
        Iterator it = resource2.getParentResources().iterator();
        while (true) {
            if (!it.hasNext()) {
                relatedResource = null;
                break;
            }
            relatedResource = (RelatedResource) it.next();
            if (relatedResource.getResourceCode().equals("theme")) {
                break;
            }
        }
        if (relatedResource != null) {
            ResourceParser parser = new MetaResourceParser(this.resourceContext);
            try {
                RelatedResourcePaths paths = new RelatedResourcePaths(relatedResource, this.resourceContext);
                Resource loaded = parser.parse(new File(paths.getMetaPath()));
                if (loaded != null) {
                    resource = loaded;
                }
            } catch (PersistenceException e) {
                e.printStackTrace();
            }
        }
        File file2 = new File(file, "description.xml");
        if (file2.exists()) {
            applyDescription(resource2, ResourceHelper.parseDescription(file2));
            // Deleted after applying, so a later pass over this folder will not read it again.
            file2.delete();
        }
        copyResourceInfo(resource, resource2);
        String localId = resource.getLocalId();
        // A new id is generated only when the meta supplied none, so re-imports keep their id.
        if (localId == null) {
            localId = idGenerator.generateId();
        }
        resource.setLocalId(localId);
        // Hash and size come from the downloaded archive, not from the unzipped folder.
        resource.setHash(ResourceHelper.getFileHash(resource2.getDownloadPath()));
        resource.setSize(new File(resource2.getDownloadPath()).length());
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < thumbnailFlags.length; i++) {
            arrayList.add(ThemeHelper.getPreviewPrefix(thumbnailFlags[i]));
        }
        importPreviews(file, getPreviewFolder(resource.getLocalId()), resource, arrayList);
        RelatedResource relatedResource2 = new RelatedResource();
        relatedResource2.setLocalId(resource.getLocalId());
        relatedResource2.setResourceCode("theme");
        relatedResource2.setExtraMeta(resource.getExtraMeta());
        RelatedResourcePaths themePaths = new RelatedResourcePaths(relatedResource2, this.resourceContext);
        // Clears any content stored under this local id before components are written.
        deleteContent(themePaths.getContentPath());
        return resource;
    }

    /**
     * Reuses the sub-resource entry with the same code if present. Always returns true, so the
     * caller's result depends on the other checks.
     */
    private boolean importSubResource(File file, File file2, Resource resource, Resource resource2, String str) {
        Resource prepareResource = prepareResource(file, file2, resource, resource2, str);
        RelatedResource relatedResource = findRelatedResource(str, resource.getSubResources());
        if (relatedResource == null) {
            relatedResource = new RelatedResource();
            relatedResource.setLocalId(prepareResource.getLocalId());
            relatedResource.setResourceCode(str);
            resource.addSubResources(relatedResource);
        }
        File file3 = new File(new RelatedResourcePaths(relatedResource, this.resourceContext).getContentPath());
        // The parent directory must exist and the old file must be gone before the rename can move
        // the new one into place.
        file3.getParentFile().mkdirs();
        file3.delete();
        file2.renameTo(file3);
        saveResource(prepareResource);
        return true;
    }

    private Resource prepareResource(File file, File file2, Resource resource, Resource resource2, String str) {
        String localId = resource2.getLocalId();
        if (localId == null) {
            localId = idGenerator.generateId();
        }
        resource2.setLocalId(localId);
        resource2.setHash(ResourceHelper.getFileHash(file2.getAbsolutePath()));
        resource2.setSize(file2.length());
        // Previews go into the parent theme's preview folder, so the parent must already have a
        // local id.
        importPreviews(file, getPreviewFolder(resource.getLocalId()), resource2, this.resourceContext.getBuildInImagePrefixes());
        if (findRelatedResource("theme", resource2.getParentResources()) == null) {
            RelatedResource relatedResource = new RelatedResource();
            relatedResource.setLocalId(resource.getLocalId());
            relatedResource.setResourceCode("theme");
            resource2.addParentResources(relatedResource);
        }
        return resource2;
    }

    private boolean importThemeFiles(File file, Resource resource, Resource resource2) {
        String resourceCode = this.resourceContext.getResourceCode();
        boolean imported = false;
        File file2 = new File(file, ThemeHelper.getComponentFileName(resourceCode));
        if (file2.exists()) {
            imported = importSubResource(file, file2, resource, resource2, resourceCode);
        }
        // The non-short-circuit & makes importExtraResources run even when the main component file
        // is missing.
        return importExtraResources(file, resource) & imported;
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected String unzipResource(Resource resource) {
        // The returned path is used with names appended directly, so it ends with a separator.
        String path = super.unzipResource(resource);
        File file = new File(path + "fonts/Roboto-Regular.ttf");
        // Older themes ship their main font as Arial.ttf
        if (!file.exists()) {
            File file2 = new File(path + "fonts/Arial.ttf");
            if (file2.exists()) {
                file2.renameTo(file);
            }
        }
        File file3 = new File(path + "fonts/DroidSansFallback.ttf");
        // If there is still no Roboto font but a fallback font exists, a Roboto file is created
        // holding the fallback's hash instead of font data.
        if (!file.exists() && file3.exists()) {
            try {
                file.createNewFile();
                ResourceHelper.writeFile(file.getAbsolutePath(), ResourceHelper.getFileHash(file3.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected boolean performImport(Resource resource) {
        // A null unzip path returns false. An unzip path that is not a directory returns true with
        // nothing imported.
        boolean success = true;
        boolean result = false;
        String path = unzipResource(resource);
        if (path != null) {
            File file = new File(path);
            if (file.isDirectory()) {
                Resource localResource = createLocalResource(file, new Resource(), resource);
                ResourcePaths resourcePaths = new ResourcePaths(localResource, this.resourceContext);
                deleteContent(resourcePaths.getContentPath());
                ResourceHelper.resetResource(resource, this.resourceContext);
                if (!importThemeFiles(file, localResource, resource)) {
                    success = false;
                }
                // The unzipped folder is removed and the meta saved even when component import
                // failed.
                FileHelper.deleteRecursively(file);
                saveResourceMeta(localResource, "theme");
            }
            result = success;
        }
        return result;
    }

    // First pass collects the "small_" images, second pass the full-size ones, which also become previews.
    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected void copyPreviewImages(File file, String str, Resource resource, String str2, String str3) {
        // Indices must run from 0 without gaps: with only small_0 and small_2, small_2 is never
        // copied.
        boolean smallPass = true;
        String prefix = str2 + "small_";
        int index = 0;
        while (true) {
            File file2 = new File(file, prefix + index + str3);
            if (file2.exists() && !file2.isDirectory()) {
                String name = file2.getName();
                String target = str + name;
                resource.addBuildInThumbnail(target);
                // Only full-size images not named preview_cover_ become previews; every copied
                // image becomes a thumbnail.
                if (!name.startsWith("preview_cover_") && !smallPass) {
                    resource.addBuildInPreview(target);
                }
                ShellExecutor.copyFile(file2.getAbsolutePath(), target);
                index++;
                continue;
            }
            if (!smallPass) {
                return;
            }
            prefix = str2;
            smallPass = false;
            index = 0;
        }
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected void importPreviews(File file, String str, Resource resource, List list) {
        // Cleared first so a re-import does not pile up old entries. Without a preview folder the
        // lists stay empty.
        resource.clearBuildInThumbnails();
        resource.clearBuildInPreviews();
        File file2 = new File(file, "preview");
        if (file2.exists() && file2.isDirectory()) {
            new File(str).mkdirs();
            // Cover images are copied first, jpg before png, then each prefix in list order.
            copyPreviewImages(file2, str, resource, "preview_cover_", ".jpg");
            copyPreviewImages(file2, str, resource, "preview_cover_", ".png");
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String prefix = (String) it.next();
                copyPreviewImages(file2, str, resource, prefix, ".jpg");
                copyPreviewImages(file2, str, resource, prefix, ".png");
            }
        }
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected Resource buildSubResource(File file, File file2, Resource resource, String str) {
        // Sub-resources take the parent's platform, whatever the base class set.
        Resource subResource = super.buildSubResource(file, file2, resource, str);
        subResource.setPlatform(resource.getPlatform());
        return subResource;
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected List getPreviewPrefixes(String str) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(ThemeHelper.getPreviewPrefixForCode(str));
        return arrayList;
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected String getBaseResourceCode() {
        return "theme";
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected Map getComponentFiles(File file) {
        // Ignores the folder argument and returns the same fixed map for every theme.
        return ThemeHelper.getComponentFileMap();
    }
}
