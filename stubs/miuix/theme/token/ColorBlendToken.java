package miuix.theme.token;

/**
 * Stand-in for the miuix theme tokens (not served): colours blended over a blurred background,
 * each with its blend mode. The values are this stand-in's own: white (light) or black (dark)
 * at an opacity that grows from extra thin to extra thick, in normal blend mode (0).
 */
public class ColorBlendToken {
    public static final ColorBlendToken Colored_Extra_Thin_Light = new ColorBlendToken(0x33FFFFFF);
    public static final ColorBlendToken Colored_Thin_Dark = new ColorBlendToken(0x4D000000);
    public static final ColorBlendToken Colored_Thick_Light = new ColorBlendToken(0x99FFFFFF);
    public static final ColorBlendToken Colored_Thick_Dark = new ColorBlendToken(0x99000000);
    public static final ColorBlendToken Pured_Thin_Light = new ColorBlendToken(0x4DFFFFFF);
    public static final ColorBlendToken Pured_Extra_Thick_Dark = new ColorBlendToken(0xB3000000);

    public final int[] colors;
    public final int[] blendModes;

    public ColorBlendToken(int[] colors, int[] blendModes) {
        this.colors = colors;
        this.blendModes = blendModes;
    }

    private ColorBlendToken(int color) {
        this(new int[] {color}, new int[] {0});
    }
}
