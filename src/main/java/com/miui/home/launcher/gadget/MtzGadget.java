package com.miui.home.launcher.gadget;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;

import miui.maml.MiAdvancedView;
import miui.maml.RenderThread;
import miui.maml.ScreenContext;
import miui.maml.ScreenElementRoot;
import miui.maml.util.ZipResourceLoader;

/**
 * A gadget drawn by a theme file (an mtz zip holding a MAML screen): the screen is loaded from the
 * zip when the gadget is created and drawn on the shared render thread.
 */
public class MtzGadget extends Gadget {
    private static final String TAG = "Launcher.MtzGadget";

    private final String mZipPath;
    private ScreenElementRoot mRoot;
    private MiAdvancedView mView;

    public MtzGadget(Context context, String zipPath) {
        super(context);
        mZipPath = zipPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mZipPath == null || !new File(mZipPath).exists()) {
            Log.w(TAG, "no gadget file: " + mZipPath);
            return;
        }
        ScreenContext context = new ScreenContext(getContext(), new ZipResourceLoader(mZipPath)
                .setLocal(getResources().getConfiguration().locale));
        ScreenElementRoot root = new ScreenElementRoot(context);
        if (!root.load()) {
            Log.w(TAG, "fail to load gadget file: " + mZipPath);
            return;
        }
        mRoot = root;
        RenderThread thread = RenderThread.globalThread();
        if (!thread.isStarted()) {
            try {
                thread.start();
            } catch (IllegalThreadStateException e) {
                // another gadget started the shared thread first
            }
        }
        mView = new MiAdvancedView(getContext(), mRoot, thread);
        addView(mView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** True when the gadget file could not be loaded, so nothing is drawn. */
    public boolean isInvalidateGadget() {
        return mRoot == null;
    }

    @Override
    public void onResume() {
        if (mView != null) {
            mRoot.onCommand("resume");
            mView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mView != null) {
            mRoot.onCommand("pause");
            mView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mView != null) {
            mView.cleanUp();
        }
    }
}
