package com.miui.maml.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import android.widget.FrameLayout;

import com.miui.maml.ResourceManager;
import com.miui.maml.ScreenContext;
import com.miui.maml.ScreenElementRoot;
import com.miui.maml.data.Variables;
import com.miui.maml.util.ZipResourceLoader;

/**
 * Stand-in for the markup renderer's view (not served): shows a grey placeholder instead of the
 * scene, keeps the variables put into it and sends no commands.
 */
public class MamlView extends FrameLayout {
    /** Gets the commands that a scene sends out. */
    public interface OnExternCommandListener {
        void onCommand(String command, Double argument, String objectArgument);
    }

    /** Size and source of a scene. */
    public static class Config {
        public int viewWidth;
        public int viewHeight;
        public String path;
        public boolean touchable;
        public int mode;
    }

    protected ScreenElementRoot mRoot;
    private final Variables mVariables = new Variables();
    private OnExternCommandListener mExternCommandListener;

    public MamlView(Context context, Config config) {
        this(context, config.path, null, config.mode, false, null);
    }

    public MamlView(Context context, String path, int mode) {
        this(context, path, null, mode, false, null);
    }

    public MamlView(Context context, String path, String innerPath, int mode, boolean autoRemoveCache, String type) {
        super(context);
        setWillNotDraw(false);
        if (path != null) {
            ScreenElementRoot root = new ScreenElementRoot(new ScreenContext(context,
                    new ResourceManager(new ZipResourceLoader(path, innerPath))));
            if (root.load()) {
                mRoot = root;
            }
        }
    }

    /** Takes the scene root in place of the current one. */
    protected void initMamlview(Context context, ScreenElementRoot root) {
        mRoot = root;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
    }

    /** Whether a scene is loaded. */
    public boolean isLoaded() {
        return mRoot != null;
    }

    public void putVariableNumber(String name, double value) {
        mVariables.put(name, value);
    }

    public void putVariableObject(String name, Object value) {
        mVariables.put(name, value);
    }

    /** The number put under name, or 0. */
    public double getVariableNumber(String name) {
        Object v = mVariables.get(name);
        return v instanceof Number ? ((Number) v).doubleValue() : 0d;
    }

    /** Whether the scene's root asks for a blurred background. */
    public boolean supportBackgroundBlur() {
        return mRoot != null && Boolean.parseBoolean(mRoot.getRawAttr("supportBackgroundBlur"));
    }

    /** Whether the scene's root asks not to be clipped to rounded corners. */
    public boolean disableCutRoundCorner() {
        return mRoot != null && Boolean.parseBoolean(mRoot.getRawAttr("disableCutRoundCorner"));
    }

    /** The corner shape that the scene's root names, or null. */
    public String getCornerCutType() {
        return mRoot != null ? mRoot.getRawAttr("cornerCutType") : null;
    }

    /** Draws the current frame once. */
    public void doRender() {
        invalidate();
    }

    public void forceTick() {
        invalidate();
    }

    public void requestUpdate() {
        invalidate();
    }

    public void setOnExternCommandListener(OnExternCommandListener listener) {
        mExternCommandListener = listener;
    }

    public void sendCommand(String command) {
        if (mRoot != null) {
            mRoot.onCommand(command);
        }
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
    }

    public void onDestroy() {
        cleanUp(false);
    }

    /** Lets go of the scene; keepResource keeps nothing here, as nothing was loaded. */
    public void cleanUp(boolean keepResource) {
        if (mRoot != null) {
            mRoot.finish();
        }
        mRoot = null;
    }
}
