package miui.resourcebrowser.jni;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stores the rights objects that the store hands out for bought resources.
 */
public class DrmAgent {
    /** Moves a downloaded rights object into place; false when it cannot be stored. */
    public boolean saveRightObject(String tempPath, String rightsPath) {
        File target = new File(rightsPath);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(tempPath)) {
            return android.os.FileUtils.copyToFile(in, target);
        } catch (IOException e) {
            return false;
        }
    }
}
