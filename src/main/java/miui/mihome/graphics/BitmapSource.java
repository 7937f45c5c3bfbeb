package miui.mihome.graphics;

/**
 * A bitmap to decode, named by its file path.
 */
public class BitmapSource {
    private final String mPath;

    public BitmapSource(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
