package miui.mihome.resourcebrowser.controller.local;

import java.io.File;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.Resource;

/**
 * Reads the resources of the local store: a metadata (.mrm) file gives the resource stored in it;
 * any other file is a self-describing resource (a wallpaper, a ringtone) named after the file.
 */
public class LocalResourceParser extends MetaResourceParser {
    public LocalResourceParser(ResourceContext context) {
        super(context);
    }

    public Resource parseResource(File file) throws PersistenceException {
        if (file.getName().endsWith(".mrm")) {
            return parse(file);
        }
        if (!file.isFile()) {
            throw new PersistenceException("no such resource: " + file);
        }
        Resource resource = new Resource();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        resource.setLocalId(name);
        resource.setTitle(dot > 0 ? name.substring(0, dot) : name);
        resource.setDownloadPath(file.getAbsolutePath());
        resource.setSize(file.length());
        resource.setUpdatedTime(file.lastModified());
        resource.getStatus().setLocal(true);
        return resource;
    }
}
