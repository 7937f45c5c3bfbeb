package miui.mihome.theme.runtime;

/**
 * Where the system keeps the theme in use.
 */
public class ThemeRuntime {
    public static final String rootPath = "/data/system/theme";

    private ThemeRuntime() {
    }
}
