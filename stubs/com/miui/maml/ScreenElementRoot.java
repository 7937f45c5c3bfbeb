package com.miui.maml;

import android.graphics.Canvas;

import com.miui.maml.elements.ScreenElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the markup renderer's scene root (not served): holds the scene context and its
 * settings; its loader loads nothing, so the scene has no elements and renders nothing.
 */
public class ScreenElementRoot {
    /** Gets the commands that a scene sends out. */
    public interface OnExternCommandListener {
        void onCommand(String command, Double para1, String para2);
    }

    protected final ScreenContext mContext;
    private final Map<String, ScreenElement> mElements = new HashMap<>();
    private final Map<String, String> mRawAttrs = new HashMap<>();
    private OnExternCommandListener mExternCommandListener;
    private String mConfig;
    private boolean mScaleByDensity;
    private float mFramerate;
    private boolean mLoaded;
    private float mResizeRatio = 1f;
    private com.miui.maml.component.MamlView.Config mViewConfig;
    private boolean mKeepResource;

    public ScreenElementRoot(ScreenContext context) {
        mContext = context;
    }

    public ScreenContext getContext() {
        return mContext;
    }

    /** Loads the scene: the loader has no manifest, so nothing loads. */
    public boolean load() {
        mLoaded = mContext.mResourceManager.getManifestRoot() != null;
        return mLoaded;
    }

    public void loadConfig() {
    }

    public void init() {
        for (ScreenElement e : mElements.values()) {
            e.init();
        }
    }

    public void finish() {
        for (ScreenElement e : mElements.values()) {
            e.finish();
        }
    }

    public void tick(long currentTime) {
    }

    public void render(Canvas canvas) {
    }

    public void requestUpdate() {
    }

    public void onCommand(String command) {
    }

    /** The tag of the scene's root element: none, as nothing loaded. */
    public String getRootTag() {
        return null;
    }

    public ScreenElement findElement(String name) {
        return mElements.get(name);
    }

    public String getRawAttr(String name) {
        return mRawAttrs.get(name);
    }

    public void setConfig(String config) {
        mConfig = config;
    }

    public void setScaleByDensity(boolean scale) {
        mScaleByDensity = scale;
    }

    public void setDefaultFramerate(float framerate) {
        mFramerate = framerate;
    }

    public void setResizeRadio(float ratio) {
        mResizeRatio = ratio;
    }

    public void setMamlViewConfig(com.miui.maml.component.MamlView.Config config) {
        mViewConfig = config;
    }

    public void setKeepResource(boolean keep) {
        mKeepResource = keep;
    }

    public void setOnExternCommandListener(OnExternCommandListener listener) {
        mExternCommandListener = listener;
    }
}
