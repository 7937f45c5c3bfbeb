/*
 * Keeps three symbolic links under /data/system/fonts/theme_webview pointing at the font file and
 * font XML files currently in use. doProcessSymlink picks the font from FontSettings: the theme
 * font, else the first file of MultiLangHelper.getMiproFileList when that font is enabled, else
 * Roboto. It then picks the matching XML files, relinks all three and asks MiuiFontManager to
 * restart WebView processes. It runs under the class lock and skips all work when the chosen font
 * equals sLinkedFontFile, the last font fully linked.
 */
package miui.util.font;

import android.app.ActivityThread;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import miui.font.MiuiFontManager;

public class SymlinkUtils {
    private static final String TAG = "SymlinkUtils";
    private static final String ROBOTO_FILE = "/system/fonts/Roboto-Regular.ttf";
    private static final String THEME_FONT_FILE = "/data/system/theme/fonts/Roboto-Regular.ttf";
    private static final String LINK_FILE = "/data/system/fonts/theme_webview/Roboto-Regular.ttf";
    private static final String MIUI_FONTS_XML = "/system_ext/etc/miui_fonts.xml";
    private static final String HYPER_FONTS_XML = "/system_ext/etc/hyper_fonts.xml";
    private static final String LINK_XML = "/data/system/fonts/theme_webview/fonts.xml";
    private static final String MIUI_FONTS_XML_FALLBACK = "/system_ext/etc/miui_font_fallback.xml";
    private static final String HYPER_FONTS_XML_FALLBACK = "/system_ext/etc/hyper_font_fallback.xml";
    private static final String LINK_XML_FALLBACK = "/data/system/fonts/theme_webview/font_fallback.xml";
    /**
     * Volatile so a value set by one thread is seen by others; it is written only under the class
     * lock.
     */
    private static volatile String sLinkedFontFile = null;

    private SymlinkUtils() {
    }

    /**
     * The old link or file is removed first because createSymbolicLink fails when the link path
     * already exists. Failures are logged, not thrown.
     */
    private static void linkOp(String target, String link) {
        try {
            removeOp(link);
            Path linkPath = FileSystems.getDefault().getPath(link);
            Path targetPath =  FileSystems.getDefault().getPath(target);
            Files.createSymbolicLink(linkPath, targetPath);
            // exists and chmod both resolve the new link, so the mode is applied to the target
            // file and skipped if the target is missing.
            chmodOp(new File(link), 0644);
        } catch (IOException e) {
            Log.e(TAG, "linkOp failed, "+e.getMessage());
        }
    }

    private static boolean isLinked(String link) {
        return Files.isSymbolicLink(FileSystems.getDefault().getPath(link));
    }

    private static void chmodOp(File f, int mode) {
        if (!f.exists()) {
            return;
        }
        try {
            f.setWritable(true);
            Os.chmod(f.getPath(),mode);
            f.setWritable(false);
        } catch (ErrnoException errno) {
            Log.e(TAG, "chmodOp failed: "+errno.getMessage());
        }
    }

    private static void removeOp(String target) {
        rmFile(target);
    }

    private static void rmFile(String filePath) {
        // Null and empty paths are ignored.
        if (filePath == null || filePath.length() < 1) {
            return;
        }
        File file = new File(filePath);
        // Directories are emptied recursively before the final delete removes the path itself.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length < 1) {
                file.delete();
            }
            for (File f : files) {
                rmFile(f.getPath());
            }
        }
        file.delete();
    }

    private static void doProcessSymlink() {
        synchronized (SymlinkUtils.class) {
            // These two checks refresh the FontSettings state read just below, so they must come
            // first.
            FontSettings.checkMiSansSpecified();
            FontSettings.checkUsingThemeFont();
            String file = ROBOTO_FILE;
            boolean miproUsed = false;
            if (FontSettings.sIsUsingThemeFont) {
                file = THEME_FONT_FILE;
            } else if (FontSettings.isMiuiFontEnabled()) {
                miproUsed = true;
                // This is the file first in fallback order for the preferred locale.
                file = MultiLangHelper.getMiproFileList().get(0);
            }
            if (file.equals(sLinkedFontFile)) {
                return;
            }
            linkOp(file, LINK_FILE);
            // The MIPRO font is paired with the hyper XML files, while the theme and Roboto fonts
            // use the miui ones.
            linkOp(miproUsed ? HYPER_FONTS_XML : MIUI_FONTS_XML, LINK_XML);
            linkOp(miproUsed ? HYPER_FONTS_XML_FALLBACK : MIUI_FONTS_XML_FALLBACK, LINK_XML_FALLBACK);
            // Recorded only after all three links are made; a failed link is logged and retried
            // on the next sync.
            if (isLinked(LINK_FILE) && isLinked(LINK_XML) && isLinked(LINK_XML_FALLBACK)) {
                sLinkedFontFile = file;
            }
            // Runs after any relink, even one that did not complete.
            MiuiFontManager.getInstance().restartWebViewProcesses();
        }
    }

    public static void onAttachApplication() {
        doProcessSymlink();
    }

    public static void syncFontForWebView() {
        // Only these two packages trigger a resync; other processes rely on onAttachApplication.
        String pkgName = ActivityThread.currentPackageName();
        if ("com.android.thememanager".equals(pkgName)
                || "com.android.settings".equals(pkgName)) {
            doProcessSymlink();
        }
    }
}
