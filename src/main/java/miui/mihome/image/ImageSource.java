package miui.mihome.image;

/**
 * An image file to decode.
 */
public class ImageSource {
    private final String mPath;

    public ImageSource(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
