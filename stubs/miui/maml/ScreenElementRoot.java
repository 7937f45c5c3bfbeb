package miui.maml;

import miui.maml.elements.ScreenElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OS markup renderer's scene root (not served): holds the scene context and its
 * settings; its loader loads nothing, so the scene has no elements and renders nothing.
 */
public class ScreenElementRoot {
    protected final ScreenContext mContext;
    private final Map<String, ScreenElement> mElements = new HashMap<>();
    private float mFramerate;
    private float mScale = 1f;

    public ScreenElementRoot(ScreenContext context) {
        mContext = context;
    }

    public ScreenContext getContext() {
        return mContext;
    }

    /** Loads the scene: the loader has no manifest, so nothing loads. */
    public boolean load() {
        return mContext.mResourceManager.getManifestRoot() != null;
    }

    public ScreenElement findElement(String name) {
        return mElements.get(name);
    }

    /** Commands go to the scene's elements: there are none. */
    public void onCommand(String command) {
    }

    public void requestUpdate() {
    }

    public void setDefaultFramerate(float framerate) {
        mFramerate = framerate;
    }

    public float getScale() {
        return mScale;
    }
}
