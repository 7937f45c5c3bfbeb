/*
 * Wraps an android.content.res.Configuration held as a plain Object and hands out its
 * windowConfiguration field, itself wrapped as a WindowConfigurationExpose, so callers never
 * handle either framework type directly.
 */
package miui.content.res;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.FieldHolder;

public class ConfigurationExpose {
    private static final ClassHolder CLASS = new ClassHolder("android.content.res.Configuration");

    /**
     * Passes the WindowConfiguration class holder as the field's declared type.
     */
    private static final FieldHolder windowConfiguration =
            new FieldHolder(CLASS, "windowConfiguration", WindowConfigurationExpose.CLASS);

    private final Object instance;

    private ConfigurationExpose(Object instance) {

        this.instance = instance;
    }

    public WindowConfigurationExpose getWindowConfiguration() {
        return WindowConfigurationExpose.box(windowConfiguration.get(instance));
    }

    public static ConfigurationExpose box(Object instance) {
        return new ConfigurationExpose(instance);
    }
}
