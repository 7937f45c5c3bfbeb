package miuix.theme.token;

/** Stand-in for the miuix theme tokens (not served): a material's light and dark looks. */
public class MaterialDayNightToken {
    public final MaterialToken light;
    public final MaterialToken dark;

    public MaterialDayNightToken(MaterialToken light, MaterialToken dark) {
        this.light = light;
        this.dark = dark;
    }

    /** The same look by day and by night. */
    public MaterialDayNightToken(MaterialToken token) {
        this(token, token);
    }
}
