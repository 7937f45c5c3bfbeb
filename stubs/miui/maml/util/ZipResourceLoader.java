package miui.maml.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import miui.maml.ResourceLoader;

/** Stand-in for the OS markup renderer's zip resource loader (not served): reads the files of the archive. */
public class ZipResourceLoader extends ResourceLoader {
    private final String mPath;

    public ZipResourceLoader(String path) {
        mPath = path;
    }

    @Override
    public byte[] getFile(String name) {
        if (mPath == null) {
            return null;
        }
        try (ZipFile zip = new ZipFile(mPath)) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
