package miui.resourcebrowser.controller.online;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the rights object of a store answer to its file.
 */
public class RightsDownloader {
    private final String mName;

    public RightsDownloader(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** False when there is no rights object or it cannot be written. */
    public boolean download(String rights, String path) {
        if (rights == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(rights.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
