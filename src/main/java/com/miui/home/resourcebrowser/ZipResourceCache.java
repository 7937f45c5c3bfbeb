package com.miui.home.resourcebrowser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The preview and thumbnail images extracted from a resource archive, kept so the archive need
 * not be read again; subclasses add their own extras to what is stored.
 */
public class ZipResourceCache implements Serializable {
    private static final long serialVersionUID = 1L;

    protected ArrayList thumbnails = new ArrayList();
    protected ArrayList previews = new ArrayList();
    private long mCreatedTime = System.currentTimeMillis();

    /** A cache is usable once it holds images. */
    public boolean valid() {
        return !thumbnails.isEmpty() || !previews.isEmpty();
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    protected void readContent(ObjectInputStream is) throws IOException, ClassNotFoundException {
        thumbnails = (ArrayList) is.readObject();
        previews = (ArrayList) is.readObject();
        readExtra(is);
    }

    protected void writeContent(ObjectOutputStream os) throws IOException {
        os.writeObject(thumbnails);
        os.writeObject(previews);
        writeExtra(os);
    }

    protected void readExtra(ObjectInputStream is) throws IOException, ClassNotFoundException {
        mCreatedTime = is.readLong();
    }

    protected void writeExtra(ObjectOutputStream os) throws IOException {
        os.writeLong(mCreatedTime);
    }
}
