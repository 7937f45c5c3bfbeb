/*
 * Describes one theme archive: which modules it contains, its preview and thumbnail images per
 * module, and how chosen modules are copied into the current theme. create parses the apply flags
 * and module mask, builds the object, and either reuses a valid ThemeInfoCacheNode or rebuilds it
 * through loadPreview, which stages image paths per module and commits them. loadCache then
 * narrows previews and thumbnails to the apply flags. applyTheme extracts the selected entries
 * into the current theme folder, sets wallpapers and repacks the lockscreen, advancing a progress
 * dialog throughout.
 */
package com.miui.home.thememanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.FileUtils;
import android.util.Log;

import com.miui.home.common.AppBootstrap;
import com.miui.home.common.DeviceUtils;
import com.miui.home.resourcebrowser.ResourceInfo;
import com.miui.home.resourcebrowser.ResourceUtils;
import com.miui.home.resourcebrowser.ZipResourceCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ThemeInfo extends ResourceInfo {
    /**
     * Modules the caller wants shown; -1 means all of them.
     */
    public long applyFlags;
    /**
     * Bit mask of modules present in the archive; -1 stands for all known modules.
     */
    public long modules;
    public String resolution;

    private ThemeInfo(Context context, String path, long modules, ZipResourceCache cache) throws IOException {
        super(context, path, cache);
        ensureModules(path, modules, packageType);
        this.resolution = ThemeUtils.normalizeResolution((String) this.extraMeta.get("resolution"));
    }

    public static ThemeInfo create(Context context, String path, ZipResourceCache cache, Object... vs) {
        ThemeInfo ti = null;
        try {
            // vs[0] and vs[1] are read through toString as decimal numbers, so Long or String
            // values both work; a missing or non-numeric value lands in the catch.
            long applyFlags = Long.parseLong(vs[0].toString());
            long modules = Long.parseLong(vs[1].toString());
            ti = new ThemeInfo(context, path, modules, cache);
            // Bit 1 selects every module
            if ((1 & applyFlags) != 0) {
                applyFlags = -1;
            }
            // applyFlags is set before isCacheValid because loadCache filters by it.
            ti.applyFlags = applyFlags;
            ZipResourceCache newCache = cache;
            // The archive is rescanned only when the wanted flags overlap its modules and the
            // given cache is unusable; loadPreview fills ti.zipCache, which then replaces the
            // passed cache.
            if ((ti.applyFlags & ti.modules) != 0 && !ti.isCacheValid(cache)) {
                ti.loadPreview();
                newCache = ti.zipCache;
            }
            ti.loadCache(newCache);
            if (newCache != null) {
                ti.zipCache = newCache;
            }
            return ti;
        } catch (Exception e) {
            // A failure deletes the archive only when it is deletable and lies under the managed
            // theme folder; the result is null if the constructor failed, or the partly set up
            // object otherwise.
            if (ResourceUtils.isDeletablePath(path) && path.startsWith(ThemeUtils.MANAGED_THEME_PATH)) {
                Log.i("ResourceBrowser", "can't create ThemeInfo, so delete: " + path);
                new File(path).delete();
            }
            return ti;
        }
    }

    /** The theme of the archive, or null when it cannot be read (see create). */
    public static ThemeInfo load(Context context, String path, ZipResourceCache cache, Object... vs) {
        return create(context, path, cache, vs);
    }

    /** Copies the components of the flags into the applied theme, the dialog showing progress. */
    public void apply(boolean removeOldRes, long applyFlags, ProgressDialog dialog) throws IOException {
        applyTheme(removeOldRes, applyFlags, dialog);
    }

    /** Records the components of the flags as applied from this theme. */
    public void apply(boolean remove, long clearModules) {
        applyModules(remove, clearModules);
    }

    private void ensureModules(String path, long modules, int packageType) throws IOException {
        // Fills modules only when none are known yet: a nonzero passed mask is used as is, and 0
        // triggers a scan of the archive.
        if (this.modules == 0) {
            if (modules == 0) {
                this.modules = ThemeUtils.detectModules(new ZipFile(new File(path)), packageType);
            } else {
                this.modules = modules;
            }
        }
    }

    /**
     * Picks the png entry whose file name, without folders, sorts last as a string and writes it
     * to target; e.g. "a/0009.png" beats "b/0008.png", while in string order "9.png" sorts after
     * "10.png".
     */
    private void extractPreview(String bootAnimation, String target) {
        String latest = null;
        ZipEntry entryX = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(bootAnimation);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                if (name.endsWith(".png")) {
                    name = name.substring(name.lastIndexOf("/") + 1);
                    if (latest == null || name.compareTo(latest) > 0) {
                        latest = name;
                        entryX = entry;
                    }
                }
            }
            if (entryX != null) {
                ResourceUtils.writeTo(zipFile.getInputStream(entryX), target);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(zipFile);
        }
    }

    /**
     * Errors on close are swallowed so the finally blocks that call this never throw.
     */
    private static void closeQuietly(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Looks first in the module's own preview folder and falls back per flag when that is empty;
     * both lists receive the same paths.
     */
    private void loadPreviewPaths(ZipFile zipFile, long flag, List paths, List previewPaths) {
        try {
            String dir = ResourceUtils.toDirectoryPath("preview") + ThemeUtils.getPreviewPrefix(flag);
            ArrayList tmpPaths = extractEntries(zipFile, dir);
            if (tmpPaths.size() == 0) {
                // Fallbacks: flag 1 takes the whole preview folder, flag 128 two fixed image
                // entries, flag 32 the last frame of the boot animation.
                if (flag == 1) {
                    tmpPaths = extractEntries(zipFile, "preview/");
                } else if (flag == 128) {
                    extractEntry(zipFile, "com.android.mms/res/drawable-hdpi/default_theme_preview.jpg", tmpPaths);
                    extractEntry(zipFile, "com.android.mms/res/drawable-hdpi/theme_default.jpg", tmpPaths);
                } else if (flag == 32) {
                    // The frame is cached as 0.png in the resource folder, so the boot animation
                    // is unpacked only when that file is missing, and the temporary copy is
                    // deleted afterward.
                    String path = String.format("%s%s0.png", getResourceDir(), dir);
                    File file = new File(path);
                    if (!file.exists()) {
                        ZipEntry entry = zipFile.getEntry("boots/bootanimation.zip");
                        if (entry == null) {
                            // Without a boot animation this module gets no preview.
                            return;
                        }
                        String bootAnimation = String.format("%sbootanimation.zip", getResourceDir());
                        ResourceUtils.writeTo(zipFile.getInputStream(entry), bootAnimation);
                        extractPreview(bootAnimation, path);
                        new File(bootAnimation).delete();
                    }
                    if (file.exists()) {
                        tmpPaths.add(path);
                    }
                }
            }
            // The lists are filled only at the end, so an IOException leaves both untouched.
            paths.addAll(tmpPaths);
            previewPaths.addAll(tmpPaths);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the cache into this object as a side effect; it counts as valid when it reports valid
     * and either holds no thumbnails or its first thumbnail file still exists.
     */
    private boolean isCacheValid(ZipResourceCache zipResourceCache) {
        if (zipResourceCache != null && zipResourceCache.valid()) {
            loadCache(zipResourceCache);
            if (this.thumbnails.isEmpty() || new File((String) this.thumbnails.get(0)).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives four lockscreen images their "new" names; a file that is absent is skipped because
     * renameTo just returns false.
     */
    private void renameLockScreenFiles(String path) {
        File dir = new File(path);
        new File(dir, "lock_screen_bar_time_bg_mask_n.9.png").renameTo(new File(dir, "lock_screen_bar_new_time_bg_mask_n.9.png"));
        new File(dir, "lock_screen_bar_time_bg_mask_p.9.png").renameTo(new File(dir, "lock_screen_bar_new_time_bg_mask_p.9.png"));
        new File(dir, "lock_screen_button_bg.9.png").renameTo(new File(dir, "lock_screen_new_button_bg.9.png"));
        new File(dir, "lock_screen_button_bg_pressed.9.png").renameTo(new File(dir, "lock_screen_new_button_bg_pressed.9.png"));
    }

    public void applyModules(boolean remove, long clearModules) {
        long modulesMask;
        if (this.modules == -1) {
            modulesMask = ThemeUtils.getAllModules();
        } else {
            modulesMask = this.modules;
        }
        // Only modules this theme actually contains are touched.
        long actualModules = clearModules & modulesMask;
        // With remove, added is the bitwise complement of actualModules; otherwise it is 0.
        long added = remove ? actualModules ^ -1 : 0;
        // Wallpaper bits (2 and 4) are handled separately from the other modules
        ThemeUtils.updateModules(this, actualModules & -7, added & -7, true);
        ThemeUtils.updateModules(this, actualModules & 6, added & 6, false);
    }

    public void applyTheme(boolean removeOldRes, long applyFlags, ProgressDialog gloablProgreDialog) throws IOException {
        ZipFile zipFile = new ZipFile(this.mPath);
        try {
            // Progress budget: one step per archive entry plus 11 fixed steps, and 10 more when
            // old resources are removed or flag 8 is set; setMax adds one more.
            int max = zipFile.size() + 11;
            if (removeOldRes || (applyFlags & 8) != 0) {
                max += 10;
            }
            gloablProgreDialog.setMax(max + 1);
            if (removeOldRes) {
                // The empty prefix makes the pattern match everything in the current theme folder.
                ResourceUtils.execShell("rm -r %s/%s*", ThemeUtils.CURRENT_THEME_PATH, "");
            }
            gloablProgreDialog.setProgress(gloablProgreDialog.getProgress() + 1);
            ArrayList arrayList = new ArrayList();
            // -1 becomes the empty prefix, which matches every entry, so the whole archive is
            // extracted.
            if (applyFlags == -1) {
                arrayList.add("");
            } else {
                for (int i = 0; i < ThemeUtils.MODULE_COUNT; i++) {
                    // Module i is bit i of the flags; each selected module contributes its entry
                    // name and, when it has one, its preview image, and flag 4 also brings a fixed
                    // lock wallpaper image.
                    long flag = 1L << i;
                    if ((applyFlags & flag) != 0) {
                        arrayList.add(ThemeUtils.MODULE_ENTRY_NAMES[i]);
                        if (flag == 4) {
                            arrayList.add("wallpaper/default_lock_wallpaper_800.jpg");
                        }
                        if (ThemeUtils.MODULE_PREVIEW_NAMES[i] != null) {
                            arrayList.add(String.format("%s/%s", "preview", ThemeUtils.MODULE_PREVIEW_NAMES[i]));
                        }
                    }
                }
                if ((applyFlags & 1) != 0) {
                    arrayList.add("description.xml");
                }
            }
            gloablProgreDialog.setProgress(gloablProgreDialog.getProgress() + 1);
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                // Files under each prefix are removed before extraction so nothing from a previous
                // theme remains for those modules.
                ResourceUtils.execShell("rm -r %s/%s*", ThemeUtils.CURRENT_THEME_PATH, (String) it.next());
            }
            gloablProgreDialog.setProgress(gloablProgreDialog.getProgress() + 1);
            // Only entries matching the prefixes are extracted; bit 268435456 of the flags is
            // passed on as the boolean option.
            ThemeFileUtils.extractEntries(zipFile, ThemeUtils.CURRENT_THEME_PATH, arrayList, (268435456 & applyFlags) != 0, gloablProgreDialog);
        } finally {
            // The archive is closed before the wallpaper and lockscreen steps, which do not use
            // it.
            zipFile.close();
        }
        gloablProgreDialog.setProgress(gloablProgreDialog.getProgress() + 1);
        if ((applyFlags & 2) != 0) {
            ThemeUtils.applyWallpaper(this.mContext, this.resourceId, false);
        }
        gloablProgreDialog.setProgress(gloablProgreDialog.getProgress() + 1);
        if ((applyFlags & 4) != 0) {
            ThemeUtils.applyWallpaper(this.mContext, this.resourceId, true);
        }
        gloablProgreDialog.setProgress(gloablProgreDialog.getProgress() + 1);
        // total marks where progress should stand after the lockscreen section, so steps skipped
        // there are made up below.
        int total = gloablProgreDialog.getProgress() + 4;
        if ((applyFlags & 4096) != 0) {
            File outputFile = new File(ThemeUtils.CURRENT_THEME_PATH + File.separator + "lockscreen");
            // The extracted lockscreen is repacked only when it exists and is not already
            // advanced: the advance template is copied to the .tmp folder's advance subfolder, the
            // extracted lockscreen is unzipped into it, and the .tmp folder is zipped to a
            // .tmp.zip file.
            if (outputFile.exists() && !ThemeUtils.isLockscreenAdvanced()) {
                // Repack the lockscreen into an "advance" folder alongside the default one
                String outputPath = outputFile.getAbsolutePath();
                String tmpDirectory = outputPath + ".tmp";
                String outputAdvanceDirectory = tmpDirectory + File.separator + "advance";
                com.miui.home.resourcebrowser.util.FileUtils.copy(new File(AppBootstrap.getLockscreenAdvancePath()), new File(outputAdvanceDirectory));
                gloablProgreDialog.setProgress(gloablProgreDialog.getProgress() + 1);
                ThemeFileUtils.unzip(outputPath, outputAdvanceDirectory);
                renameLockScreenFiles(outputAdvanceDirectory);
                gloablProgreDialog.setProgress(gloablProgreDialog.getProgress() + 1);
                File outputZipFile = new File(tmpDirectory + ".zip");
                ThemeFileUtils.zip(tmpDirectory, outputZipFile.getAbsolutePath());
                gloablProgreDialog.setProgress(gloablProgreDialog.getProgress() + 1);
                // The old lockscreen is replaced only when zipping produced a file; the temporary
                // folder is removed either way.
                if (outputZipFile.exists()) {
                    outputFile.delete();
                    outputZipFile.renameTo(outputFile);
                }
                ResourceUtils.execShell("rm -r '%s'", tmpDirectory);
                gloablProgreDialog.setProgress(gloablProgreDialog.getProgress() + 1);
            }
            // The auto-change label is deleted and then replaced by this theme's label file when
            // one exists.
            File autoChangeLabelFile = new File(DeviceUtils.getAutoChangeLabelPath());
            if (autoChangeLabelFile.exists()) {
                autoChangeLabelFile.delete();
            }
            File labelFile = new File(DeviceUtils.getLabelPath(this.mPath));
            if (labelFile.exists()) {
                FileUtils.copyFile(labelFile, autoChangeLabelFile);
            }
            gloablProgreDialog.setProgress(gloablProgreDialog.getProgress() + 1);
        }
        // Jumps to total and then to the maximum so the dialog ends full whichever branches ran.
        gloablProgreDialog.setProgress(total);
        gloablProgreDialog.setProgress(gloablProgreDialog.getMax());
    }

    public void applyThemeAsync(boolean removeOldRes, long applyFlags, Runnable finishCallback) {
        // Hands the same work to ApplyThemeTask, together with finishCallback.
        new ApplyThemeTask(this, this.mContext, removeOldRes, applyFlags, finishCallback).execute();
    }

    @Override
    protected void loadCache(ZipResourceCache zipResourceCache) {
        // A null cache leaves previews and thumbnails as they are; the cast expects a node made by
        // createCache.
        if (zipResourceCache != null) {
            ThemeInfoCacheNode cacheNode = (ThemeInfoCacheNode) zipResourceCache;
            // Both lists are filtered by this.applyFlags, so it has to be set before this runs.
            this.previews = cacheNode.getPreviews(this.applyFlags);
            this.thumbnails = cacheNode.getThumbnails(this.applyFlags, false);
        }
    }

    @Override
    protected ZipResourceCache createCache() {
        return new ThemeInfoCacheNode(this);
    }

    @Override
    public void loadPreview() {
        Log.i("ResourceBrowser", "load preview for file: " + this.mPath);
        ZipFile zipFile = null;
        try {
            // Stages thumbnails and previews on the cache node for each module present in modules,
            // then commits once; an IOException ends the scan before commit.
            zipFile = new ZipFile(this.mPath);
            ThemeInfoCacheNode cacheNode = (ThemeInfoCacheNode) this.zipCache;
            int i = 0;
            while (i < ThemeUtils.MODULE_FLAGS.length) {
                long flag = ThemeUtils.MODULE_FLAGS[i];
                if ((this.modules & flag) != 0) {
                    ArrayList tmpPaths = new ArrayList();
                    ArrayList previewPaths = new ArrayList();
                    loadPreviewPaths(zipFile, flag, tmpPaths, previewPaths);
                    // Flag 8 with no images falls back to an icon entry, added to the thumbnails
                    // only.
                    if (flag == 8 && tmpPaths.size() == 0) {
                        extractEntry(zipFile, String.format("icons/com.android.mms.png", new Object[0]), tmpPaths);
                    }
                    cacheNode.addThumbnails(flag, tmpPaths);
                    cacheNode.addPreviews(flag, previewPaths);
                }
                i++;
            }
            cacheNode.commit();
        } catch (IOException e) {
        } finally {
            closeQuietly(zipFile);
        }
    }

    @Override
    protected String getResourceDir() {
        // Archives under the built-in theme path keep their resources in a folder named after the
        // file under the built-in cache path; all others use the base folder.
        return this.mPath.startsWith(ThemeUtils.BUILTIN_THEME_PATH) ? ThemeUtils.BUILTIN_THEME_CACHE_PATH + File.separator + this.fileName : super.getResourceDir();
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        // modules is stored as a decimal string.
        bundle.putString("modules", String.valueOf(this.modules));
        bundle.putString("resolution", this.resolution);
        return bundle;
    }
}
