package miui.maml;

import java.util.Locale;

/** Stand-in for the OS markup renderer's resource loader (not served): loads no file unless a subclass reads one. */
public abstract class ResourceLoader {
    protected Locale mLocale;

    public ResourceLoader setLocal(Locale locale) {
        mLocale = locale;
        return this;
    }

    /** The bytes of a file of the package, or null when the loader has none. */
    public byte[] getFile(String name) {
        return null;
    }
}
