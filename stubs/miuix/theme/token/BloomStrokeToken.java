package miuix.theme.token;

/**
 * Stand-in for the miuix theme tokens (not served): the thin bright edge drawn around a material.
 * The values are this stand-in's own: a 1px translucent white line.
 */
public class BloomStrokeToken {
    public static final BloomStrokeToken Glass_Stroke_Small_Light = new BloomStrokeToken(1f, 0x33FFFFFF);
    public static final BloomStrokeToken Glass_Stroke_Small_Dark = new BloomStrokeToken(1f, 0x1AFFFFFF);

    public final float width;
    public final int color;

    public BloomStrokeToken(float width, int color) {
        this.width = width;
        this.color = color;
    }
}
