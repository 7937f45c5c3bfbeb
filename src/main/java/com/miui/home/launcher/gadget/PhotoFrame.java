/*
 * A configurable home-screen gadget that shows a photo inside a MAML frame theme loaded from this
 * item's backup zip. update() builds a ScreenContext from that zip, and if that fails it extracts
 * the system gadget theme and tries again. It then loads a ScreenElementRoot, attaches a
 * MiAdvancedView that runs on the shared global RenderThread, and puts the cached photo into the
 * "photo_image" element. The manifest's width and height, scaled by the root, size the view, and
 * onLayout centres it. onCreate must run first, because update() returns early until mMainWrap
 * exists.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.common.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import miui.maml.MiAdvancedView;
import miui.maml.RenderThread;
import miui.maml.ScreenContext;
import miui.maml.ScreenElementRoot;
import miui.maml.elements.ImageScreenElement;
import miui.maml.util.ZipResourceLoader;

import org.w3c.dom.Element;

public class PhotoFrame extends ConfigableGadget {

    private static final String TAG = "PhotoFrame";

    /**
     * Container from the inflated layout; it stays null until onCreate, and update() does nothing
     * while it is null.
     */
    private ViewGroup mMainWrap;
    private ScreenElementRoot mRoot;
    private ScreenContext mElementContext;
    /**
     * Filled in by createContext from the manifest, then multiplied by the root scale in update();
     * onLayout uses them as the photo view's size.
     */
    private int mViewWidth;
    private int mViewHeight;
    public PhotoFrame(Context context, int requestCode) {
        super(context);
        mActivity = context;
        mRequestCode = requestCode;
    }

    boolean mFirstResume = true;
    /**
     * Null until update() loads a theme, and null again if loading fails, so every lifecycle
     * callback checks it first.
     */
    MiAdvancedView mPhotoView = null;
    /**
     * Edit badge; onClick opens the settings screen only while this view is visible.
     */
    ImageView mEditView = null;
    private final Context mActivity;
    private final int mRequestCode;

    @Override
    public void onCreate() {
        super.onCreate();
        inflate(mContext, R.layout.gadget_photoframes, this);
        mMainWrap = (ViewGroup) findViewById(R.id.main_contents);

        mEditView = new ImageView(mContext);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the top-right corner, above the photo content.
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        mEditView.setLayoutParams(lp);
        mEditView.setImageResource(R.drawable.btn_edit);
        mEditView.setVisibility(View.GONE);
        mMainWrap.addView(mEditView);
        // Runs after mMainWrap is found, because update() needs it.
        update();
    }

    @Override
    public void onDestroy() {
        if (mPhotoView != null) {
            mPhotoView.cleanUp();
        }
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onDeleted() {
        super.onDeleted();
        deleteCachedPhoto();
    }

    @Override
    public void onResume() {
        if (mPhotoView != null) {
            if (mRoot != null) {
                // The command is sent while holding the root's monitor, so it cannot interleave
                // with other code that locks the same root.
                synchronized (mRoot) {
                    mRoot.onCommand("resume");
                }
            }
            mPhotoView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mPhotoView != null) {
            if (mRoot != null) {
                synchronized (mRoot) {
                    mRoot.onCommand("pause");
                }
            }
            mPhotoView.onPause();
        }
    }

    @Override
    public void updateConfig(Bundle data) {
        // Moves the picked image to this item's cache file, creating the directory if needed, and
        // moves the new theme zip to the backup path; it then rebuilds the view so both take
        // effect.
        saveConfig(data.getString("config_as_json"));
        moveFile(data.getString("pick_result"), getCachePath(true));
        String targetZip = data.getString("backup_zip");
        moveFile(targetZip, mBackupManager.getBackupPath(mActivity, getItemId()));
        update();
    }

    @Override
    public View getEditView() {
        return mEditView;
    }

    private void update() {
        if (mMainWrap == null) return;
        // The old view is released and removed, so the wrap never holds more than one MAML view.
        if (mPhotoView != null) {
            mPhotoView.cleanUp();
            mMainWrap.removeView(mPhotoView);
            mPhotoView = null;
        }
        String zip = mBackupManager.getBackupPath(mActivity, getItemId());
        mElementContext = createContext(zip);
        // If Utilities.extract reports success, the context is built again from the same zip path;
        // otherwise mPhotoView stays null and the gadget shows no photo.
        if (mElementContext == null) {
            // try system gadget theme
            String sysTheme = mBackupManager.getSystemGadgetTheme();
            if (Utilities.extract(zip, sysTheme, sysTheme)) {
                mElementContext = createContext(zip);
            }
            if (mElementContext == null) {
                Log.e(TAG, "fail to load system gadget theme");
                return;
            }
        }

        mRoot = new ScreenElementRoot(mElementContext);
        mRoot.setDefaultFramerate(0);
        mRoot.load();
        RenderThread thread = RenderThread.globalThread();
        // The render thread is shared by all views; Thread.start throws
        // IllegalThreadStateException if the thread was already started, so that exception is
        // ignored.
        if (!thread.isStarted()) {
            try {
                thread.start();
            } catch (IllegalThreadStateException e) {
                ;
            }
        }
        mPhotoView = new MiAdvancedView(mContext, mRoot, thread);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mMainWrap.addView(mPhotoView, lp);
        // Removing and re-adding the badge makes it the last child, so it is drawn above the photo
        // view that was just added.
        mMainWrap.removeView(mEditView);
        mMainWrap.addView(mEditView);

        // If the theme has no such element or no cached photo exists, the theme's own image is
        // left unchanged.
        ImageScreenElement image = (ImageScreenElement)mRoot.findElement("photo_image");
        if (image != null) {
            Bitmap bitmap = getCachedPhoto();
            if (bitmap != null) {
                image.setBitmap(bitmap);
            }
        }

        // Compound assignment truncates to int; for example, a width of 101 with scale 1.5 gives
        // 151.5, which becomes 151.
        mViewWidth *= mRoot.getScale();
        mViewHeight *= mRoot.getScale();
        requestLayout();
    }

    /**
     * Returns null when the zip file is missing, has no manifest, has a root tag other than
     * PhotoFrame (case ignored), or has a width or height that is not an integer. On success it
     * also sets mViewWidth and mViewHeight as a side effect.
     */
    private ScreenContext createContext(String zip) {
        ScreenContext ctx = null;
        File file = new File(zip);
        if (file.exists()) {
            // Uses the current configuration's locale so the loader picks that locale's resources
            // from the zip.
            ctx = new ScreenContext(mContext, new ZipResourceLoader(zip).setLocal(mContext.getResources().getConfiguration().locale));
            Element root = ctx.mResourceManager.getManifestRoot();
            if (root != null) {
                if ("PhotoFrame".equalsIgnoreCase(root.getNodeName())) {
                    try {
                        mViewWidth = Integer.parseInt(root.getAttribute("width"));
                        mViewHeight = Integer.parseInt(root.getAttribute("height"));
                    } catch(NumberFormatException e) {
                        Log.e(TAG, "invalid format without width or height tag");
                        ctx = null;
                    }
                } else {
                    Log.e(TAG, "invalid root tag in manifest.xml");
                    ctx = null;
                }
            } else {
                Log.e(TAG, "invalid package without manifest.xml");
                ctx = null;
            }
        }
        return ctx;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = right - left;
        int height = bottom - top;
        int theWidth = mViewWidth;
        int theHeight = mViewHeight;

        // Centres the photo view in this gadget; for example, a width of 500 with a view width of
        // 450 gives startLeft 25. A view wider than the gadget gets a negative offset and spills
        // past both sides.
        int startLeft = (width - theWidth) / 2;
        int startTop = (height - theHeight) / 2;

        if (mPhotoView != null) {
            mPhotoView.layout(startLeft, startTop, startLeft + theWidth, startTop + theHeight);
        }
    }

    void deleteCachedPhoto() {
        File dir = mContext.getDir("photoframe", Context.MODE_PRIVATE);
        if (dir.isDirectory()) {
            // The cache file is named by getPrefKey, so each gadget item has its own file.
            File bitmap = new File(dir, getPrefKey());
            if (bitmap.exists()) {
                bitmap.delete();
            }
        }
    }
    private String getCachePath(boolean create) {
        File dir = mContext.getDir("photoframe",
                Context.MODE_PRIVATE);
        // A plain file that has the directory's name is deleted first.
        if (dir.isFile()) {
            dir.delete();
        }
        // Returns null only when create is true and the directory cannot be made; with create
        // false, the path is returned even if the directory is missing.
        if (create && !dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File bitmap = new File(dir, getPrefKey());
        String picResult = bitmap.getAbsolutePath();
        return picResult;
    }

    void moveFile(String src, String dst) {
        // Null paths are ignored. The result of renameTo is not checked, so if the rename fails
        // the source stays where it was.
        if (src == null || dst == null) return;
        File file_src = new File(src);
        File file_dst = new File(dst);
        file_src.renameTo(file_dst);
    }

    /**
     * Returns null when there is no cache file, when it cannot be opened, or when BitmapFactory
     * cannot decode it.
     */
    Bitmap getCachedPhoto() {
        Bitmap bitmap = null;
        File file = new File(getCachePath(false));
        if (file.isFile()) {
            InputStream stream = null;
            boolean success = true;
            try {
                stream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                success = false;
            } finally {
                // The stream is closed in either branch, and failures on close are ignored.
                if (!success) {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                } else if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return bitmap;
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (mEditView.getVisibility() == View.VISIBLE) {
          // Passes the item id, the current config JSON, the size descriptor, the backup zip path
          // and the system theme path; the result comes back under mRequestCode.
          Intent pickIntent = new Intent(mContext,
                                  PhotoFrameSetting.class);
          pickIntent.putExtra("callback_id", getItemId());
          pickIntent.putExtra("config_as_json", loadConfig());
          pickIntent.putExtra("size_descript_key", mBackupManager.getSizeDescript());
          pickIntent.putExtra("backup_photo_frame_key", mBackupManager.getBackupPath(mActivity, getItemId()));
          pickIntent.putExtra("system_theme_path_key", mBackupManager.getSystemGadgetTheme());
          LauncherApplication.startActivityForResult(getContext(), pickIntent, mRequestCode);
      }
    }
}
