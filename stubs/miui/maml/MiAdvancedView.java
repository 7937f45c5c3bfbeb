package miui.maml;

import android.content.Context;
import android.view.View;

/** Stand-in for the OS markup renderer's scene view (not served): the scene has no elements, so it draws nothing. */
public class MiAdvancedView extends View {
    protected final ScreenElementRoot mRoot;
    private boolean mPaused = true;

    public MiAdvancedView(Context context, ScreenElementRoot root) {
        this(context, root, RenderThread.globalThread());
    }

    public MiAdvancedView(Context context, ScreenElementRoot root, RenderThread thread) {
        super(context);
        mRoot = root;
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
    }

    /** Releases the scene: it holds nothing. */
    public void cleanUp() {
        mPaused = true;
    }
}
