/*
 * Reads and writes one serialized object per file with Java object streams, turning each I/O or
 * class-lookup failure into a PersistenceException.
 */
package miui.mihome.resourcebrowser.controller.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores the browser's metadata objects in files as serialized objects.
 */
final class ObjectFiles {
    private ObjectFiles() {
    }

    static Object read(File file) throws PersistenceException {
        try (FileInputStream fileIn = new FileInputStream(file);
                ObjectInputStream in = new ObjectInputStream(fileIn)) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // ClassNotFoundException covers a file whose stored object's class cannot be loaded.
            throw new PersistenceException("cannot read " + file, e);
        }
    }

    static void write(File file, Serializable value) throws PersistenceException {
        File parent = file.getParentFile();
        // Missing parent folders are created first; the result of mkdirs is not checked, so a
        // failure shows up as the open error below.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream replaces any existing content of the file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new PersistenceException("cannot write " + file, e);
        }
    }
}
