package miui.util.font;

/** Stand-in for the OS's font families that the variable-font code tells apart. */
public enum FontType {
    MIUI,
    MITYPE,
    MITYPE_MONO
}
