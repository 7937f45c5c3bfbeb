package miui.maml;

import java.util.Locale;

/** Stand-in for the OS markup renderer's resource loader (not served): loads nothing. */
public abstract class ResourceLoader {
    protected Locale mLocale;

    public ResourceLoader setLocal(Locale locale) {
        mLocale = locale;
        return this;
    }
}
