/*
 * Imports a downloaded theme package. performImport unzips it, builds or reloads the local theme
 * record, copies its previews, moves the component for the context's resource code into content
 * storage and saves the theme meta. unzipResource first normalizes the main font's file name.
 * importPreviews and copyPreviewImages gather previews and thumbnails from a preview subfolder
 * using numbered file names, and the other overrides adjust the base importer's lookups for
 * themes.
 */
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
     * Returns the resource to save as the theme's local record. If the imported resource already
     * links to a parent coded theme, that parent's meta file is parsed and used, so a re-import
     * can keep the earlier local id; a parse failure is printed and the fresh Resource passed in
     * is kept.
     */
    private Resource createLocalResource(File folder, Resource localResource, Resource importedResource) {
        RelatedResource relatedResource;
        Iterator it = importedResource.getParentResources().iterator();
        // Picks the first parent coded theme; for example, parents coded fonts and then theme
        // yield the second one, and no match leaves relatedResource null.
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
                    localResource = loaded;
                }
            } catch (PersistenceException e) {
                e.printStackTrace();
            }
        }
        File descriptionFile = new File(folder, "description.xml");
        if (descriptionFile.exists()) {
            // Applied to importedResource before copyResourceInfo is called with it below.
            applyDescription(importedResource, ResourceHelper.parseDescription(descriptionFile));
            descriptionFile.delete();
        }
        copyResourceInfo(localResource, importedResource);
        String localId = localResource.getLocalId();
        if (localId == null) {
            localId = idGenerator.generateId();
        }
        localResource.setLocalId(localId);
        // The hash and size describe the whole downloaded package, not any single component.
        localResource.setHash(ResourceHelper.getFileHash(importedResource.getDownloadPath()));
        localResource.setSize(new File(importedResource.getDownloadPath()).length());
        ArrayList arrayList = new ArrayList();
        // Thumbnail prefixes come from thumbnailFlags in ThemeConstants, one prefix per flag.
        for (int i = 0; i < thumbnailFlags.length; i++) {
            arrayList.add(ThemeHelper.getPreviewPrefix(thumbnailFlags[i]));
        }
        importPreviews(folder, getPreviewFolder(localResource.getLocalId()), localResource, arrayList);
        RelatedResource relatedTheme = new RelatedResource();
        relatedTheme.setLocalId(localResource.getLocalId());
        relatedTheme.setResourceCode("theme");
        relatedTheme.setExtraMeta(localResource.getExtraMeta());
        RelatedResourcePaths themePaths = new RelatedResourcePaths(relatedTheme, this.resourceContext);
        // Clears any content stored under the theme's related-resource content path before
        // importThemeFiles moves new components in.
        deleteContent(themePaths.getContentPath());
        return localResource;
    }

    /**
     * Moves one component file into the content location of the matching sub-resource entry,
     * creating that entry with the prepared local id when the theme has none for this code. Any
     * file already at the target is deleted first so renameTo can take its place. Returns true on
     * every path.
     */
    private boolean importSubResource(File folder, File componentFile, Resource localResource, Resource importedResource, String resourceCode) {
        Resource prepareResource = prepareResource(folder, componentFile, localResource, importedResource, resourceCode);
        RelatedResource relatedResource = findRelatedResource(resourceCode, localResource.getSubResources());
        if (relatedResource == null) {
            relatedResource = new RelatedResource();
            relatedResource.setLocalId(prepareResource.getLocalId());
            relatedResource.setResourceCode(resourceCode);
            localResource.addSubResources(relatedResource);
        }
        File contentFile = new File(new RelatedResourcePaths(relatedResource, this.resourceContext).getContentPath());
        contentFile.getParentFile().mkdirs();
        contentFile.delete();
        componentFile.renameTo(contentFile);
        saveResource(prepareResource);
        return true;
    }

    /**
     * Fills in the sub-resource's id, hash, size and previews from the component file and links it
     * back to the theme. Previews go into the theme's own preview folder, keyed by localResource's
     * id. The parent link is added only when no theme parent exists, so repeated imports do not
     * duplicate it. importedResource is changed in place and returned.
     */
    private Resource prepareResource(File folder, File componentFile, Resource localResource, Resource importedResource, String resourceCode) {
        String localId = importedResource.getLocalId();
        if (localId == null) {
            localId = idGenerator.generateId();
        }
        importedResource.setLocalId(localId);
        importedResource.setHash(ResourceHelper.getFileHash(componentFile.getAbsolutePath()));
        importedResource.setSize(componentFile.length());
        importPreviews(folder, getPreviewFolder(localResource.getLocalId()), importedResource, this.resourceContext.getBuildInImagePrefixes());
        if (findRelatedResource("theme", importedResource.getParentResources()) == null) {
            RelatedResource relatedResource = new RelatedResource();
            relatedResource.setLocalId(localResource.getLocalId());
            relatedResource.setResourceCode("theme");
            importedResource.addParentResources(relatedResource);
        }
        return importedResource;
    }

    private boolean importThemeFiles(File folder, Resource localResource, Resource importedResource) {
        String resourceCode = this.resourceContext.getResourceCode();
        boolean imported = false;
        File componentFile = new File(folder, ThemeHelper.getComponentFileName(resourceCode));
        if (componentFile.exists()) {
            imported = importSubResource(folder, componentFile, localResource, importedResource, resourceCode);
        }
        // The non-short-circuit & makes importExtraResources run even when the component is
        // missing, and the result is true only if both steps succeed; for example, a missing
        // component file gives false whatever the extras return.
        return importExtraResources(folder, localResource) & imported;
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected String unzipResource(Resource resource) {
        // The base path is joined with font paths by concatenation, so it is expected to end with
        // a separator.
        String path = super.unzipResource(resource);
        File robotoFont = new File(path + "fonts/Roboto-Regular.ttf");
        // Older themes ship their main font as Arial.ttf
        if (!robotoFont.exists()) {
            File arialFont = new File(path + "fonts/Arial.ttf");
            if (arialFont.exists()) {
                arialFont.renameTo(robotoFont);
            }
        }
        File fallbackFont = new File(path + "fonts/DroidSansFallback.ttf");
        // When neither Roboto-Regular.ttf nor Arial.ttf is present but the fallback font is, a
        // Roboto-Regular.ttf is created that holds the fallback font's file hash as its content;
        // I/O errors are printed and the path is still returned.
        if (!robotoFont.exists() && fallbackFont.exists()) {
            try {
                robotoFont.createNewFile();
                ResourceHelper.writeFile(robotoFont.getAbsolutePath(), ResourceHelper.getFileHash(fallbackFont.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected boolean performImport(Resource resource) {
        // A null unzip path returns false; a non-null path that is not a directory returns true,
        // because success starts true and nothing clears it.
        boolean success = true;
        boolean result = false;
        String path = unzipResource(resource);
        if (path != null) {
            File file = new File(path);
            if (file.isDirectory()) {
                // The local record is built first so that its content path is known when the old
                // content is deleted just below.
                Resource localResource = createLocalResource(file, new Resource(), resource);
                ResourcePaths resourcePaths = new ResourcePaths(localResource, this.resourceContext);
                deleteContent(resourcePaths.getContentPath());
                ResourceHelper.resetResource(resource, this.resourceContext);
                if (!importThemeFiles(file, localResource, resource)) {
                    success = false;
                }
                // The unzipped folder is removed and the theme meta is saved even when
                // importThemeFiles fails.
                FileHelper.deleteRecursively(file);
                saveResourceMeta(localResource, "theme");
            }
            result = success;
        }
        return result;
    }

    // First pass collects the "small_" images, second pass the full-size ones, which also become previews.
    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected void copyPreviewImages(File folder, String targetFolder, Resource resource, String namePrefix, String extension) {
        // Example with namePrefix preview_cover_ and .jpg: the first pass copies
        // preview_cover_small_0.jpg, _1 and so on until a number is missing, then the second pass
        // restarts at preview_cover_0.jpg. Numbering must run from 0 without gaps, because the
        // first missing index ends a pass.
        boolean smallPass = true;
        String prefix = namePrefix + "small_";
        int index = 0;
        while (true) {
            File image = new File(folder, prefix + index + extension);
            if (image.exists() && !image.isDirectory()) {
                String name = image.getName();
                // targetFolder is joined by concatenation, so it must end with a separator.
                String target = targetFolder + name;
                resource.addBuildInThumbnail(target);
                // Every copied image becomes a thumbnail; only second-pass images whose names do
                // not start with preview_cover_ also become previews, so covers never do.
                if (!name.startsWith("preview_cover_") && !smallPass) {
                    resource.addBuildInPreview(target);
                }
                ShellExecutor.copyFile(image.getAbsolutePath(), target);
                index++;
                continue;
            }
            if (!smallPass) {
                return;
            }
            prefix = namePrefix;
            smallPass = false;
            index = 0;
        }
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected void importPreviews(File folder, String targetFolder, Resource resource, List prefixes) {
        // Both lists are cleared first so a repeated import does not keep entries from an earlier
        // run.
        resource.clearBuildInThumbnails();
        resource.clearBuildInPreviews();
        File previewFolder = new File(folder, "preview");
        if (previewFolder.exists() && previewFolder.isDirectory()) {
            new File(targetFolder).mkdirs();
            // Covers are copied before the per-prefix images, and .jpg before .png for each name,
            // which sets the order of the thumbnail and preview lists.
            copyPreviewImages(previewFolder, targetFolder, resource, "preview_cover_", ".jpg");
            copyPreviewImages(previewFolder, targetFolder, resource, "preview_cover_", ".png");
            Iterator it = prefixes.iterator();
            while (it.hasNext()) {
                String prefix = (String) it.next();
                copyPreviewImages(previewFolder, targetFolder, resource, prefix, ".jpg");
                copyPreviewImages(previewFolder, targetFolder, resource, prefix, ".png");
            }
        }
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected Resource buildSubResource(File folder, File file, Resource parent, String code) {
        Resource subResource = super.buildSubResource(folder, file, parent, code);
        // Sub-resources take the platform of the parent theme.
        subResource.setPlatform(parent.getPlatform());
        return subResource;
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected List getPreviewPrefixes(String code) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(ThemeHelper.getPreviewPrefixForCode(code));
        return arrayList;
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected String getBaseResourceCode() {
        return "theme";
    }

    @Override // miui.mihome.resourcebrowser.controller.LocalResourceImporter
    protected Map getComponentFiles(File file) {
        // The file argument is ignored, so every package gets the same component map from
        // ThemeHelper.
        return ThemeHelper.getComponentFileMap();
    }
}
