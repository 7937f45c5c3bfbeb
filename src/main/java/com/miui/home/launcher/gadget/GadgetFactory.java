package com.miui.home.launcher.gadget;

import android.content.Context;
import android.net.Uri;

import com.miui.home.app.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.common.StorageMamlClockHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Knows the built-in gadgets (clear button, clocks and photo frames of each size) and the theme gadgets found in
 * the gadget folder: makes their item infos for the widget picker and the default layout, and
 * makes the gadget view for an item info.
 */
public class GadgetFactory {
    public static final int ID_CLEAR_BUTTON = 12;
    /** The photo frames of 2x2, 4x2 and 4x4 cells. */
    public static final int ID_PHOTO_FRAME_2X2 = 2;
    public static final int ID_PHOTO_FRAME_2X4 = 3;
    public static final int ID_PHOTO_FRAME_4X4 = 9;
    /** The launcher's request code for a photo frame's settings screen. */
    private static final int REQUEST_CODE_PHOTO_FRAME = 20;
    /** Gadgets of this category span the whole screen width. */
    public static final int CATEGORY_FULL_WIDTH = 2;

    /** id, category, spanX, spanY, title and preview of every built-in gadget, in picker order. */
    private static final int[][] BUILT_IN = {
            {ID_CLEAR_BUTTON, 0, 1, 1, R.string.gadget_clear_button_label, R.drawable.gadget_clear_button_preview},
            {4, 0, 2, 1, R.string.gadget_clock_label, R.drawable.gadget_clock_preview},
            {5, 0, 2, 2, R.string.gadget_clock_label, R.drawable.gadget_clock_preview},
            {6, 0, 4, 2, R.string.gadget_clock_label, R.drawable.gadget_clock_preview},
            {7, 0, 4, 1, R.string.gadget_clock_label, R.drawable.gadget_clock_preview},
            {8, 0, 4, 3, R.string.gadget_clock_label, R.drawable.gadget_clock_preview},
            {ID_PHOTO_FRAME_2X2, 0, 2, 2, R.string.gadget_photo_frame_label, R.drawable.gadget_photo_frame_preview},
            {ID_PHOTO_FRAME_2X4, 0, 4, 2, R.string.gadget_photo_frame_label, R.drawable.gadget_photo_frame_preview},
            {ID_PHOTO_FRAME_4X4, 0, 4, 4, R.string.gadget_photo_frame_label, R.drawable.gadget_photo_frame_preview},
    };

    private static final ArrayList<GadgetInfo> sMtzGadgets = new ArrayList<>();
    private static boolean sMtzGadgetsLoaded;

    public static Gadget createGadget(Context context, GadgetInfo info) {
        if (info.isMtzGadget()) {
            Uri uri = info.getMtzUri();
            return new MtzGadget(context, uri != null ? uri.getPath() : null);
        }
        int id = info.getGadgetId();
        if (id == ID_CLEAR_BUTTON) {
            return new NormalClearButton(context);
        }
        if (id == ID_PHOTO_FRAME_2X2 || id == ID_PHOTO_FRAME_2X4 || id == ID_PHOTO_FRAME_4X4) {
            return new PhotoFrame(context, REQUEST_CODE_PHOTO_FRAME);
        }
        if (info instanceof ThemeClockGadgetInfo) {
            return new MtzGadget(context, ((ThemeClockGadgetInfo) info).getContentPath());
        }
        if (getBuiltIn(id) != null) {
            return new ClockGadgetDelegate(context, id);
        }
        return null;
    }

    private static int[] getBuiltIn(int gadgetId) {
        for (int[] gadget : BUILT_IN) {
            if (gadget[0] == gadgetId) {
                return gadget;
            }
        }
        return null;
    }

    /** The info of a built-in gadget; an unknown id gives a 1x1 info that makes no gadget. */
    public static GadgetInfo getNoMtzInfo(int gadgetId) {
        int[] gadget = getBuiltIn(gadgetId);
        if (gadget == null) {
            return new GadgetInfo(gadgetId, 0, 1, 1, 0, 0, 0);
        }
        return new GadgetInfo(gadget[0], gadget[1], gadget[2], gadget[3], gadget[4], gadget[5], 0);
    }

    /** The info of a gadget by id; a theme gadget is named by its file in the gadget folder. */
    public static GadgetInfo getGadgeInfo(int gadgetId, String name) {
        if (gadgetId == GadgetInfo.GADGET_ID_MTZ && name != null) {
            return getGadgetInfoByUri(Uri.fromFile(new File(getGadgetDir(Application.getInstance()), name)));
        }
        return getNoMtzInfo(gadgetId);
    }

    public static GadgetInfo getGadgetInfoByUri(Uri uri) {
        return new GadgetInfo(uri);
    }

    /** The dual clock is the clock gadget of that size; it shows the second time zone itself. */
    public static GadgetInfo getDualClockInfo(int gadgetId) {
        return getNoMtzInfo(gadgetId);
    }

    public static GadgetInfo getThemeClockGadgetInfo(StorageMamlClockHelper.MamlClock_2x4 clock) {
        int[] gadget = getBuiltIn(6);
        return new ThemeClockGadgetInfo(gadget[0], gadget[1], gadget[2], gadget[3], gadget[4], gadget[5], 0, clock);
    }

    public static boolean fullScreenWidth(int categoryId) {
        return categoryId == CATEGORY_FULL_WIDTH;
    }

    /** Built-in gadgets first, then the theme gadgets of the gadget folder. */
    public static int getAllGadgetNum() {
        loadMtzGadgetList();
        return BUILT_IN.length + sMtzGadgets.size();
    }

    public static GadgetInfo getGadgetInfoByIndex(int index) {
        loadMtzGadgetList();
        if (index < BUILT_IN.length) {
            return getNoMtzInfo(BUILT_IN[index][0]);
        }
        index -= BUILT_IN.length;
        return index < sMtzGadgets.size() ? sMtzGadgets.get(index) : null;
    }

    /** Reads the valid theme gadgets of the gadget folder once, until the list is reset. */
    public static synchronized void loadMtzGadgetList() {
        if (sMtzGadgetsLoaded) {
            return;
        }
        sMtzGadgetsLoaded = true;
        File[] files = new File(getGadgetDir(Application.getInstance())).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            GadgetInfo info = new GadgetInfo(Uri.fromFile(file));
            if (info.isValid()) {
                sMtzGadgets.add(info);
            }
        }
    }

    /** Forgets the theme gadgets, for example after the theme changed. */
    public static synchronized void resetMtzGadgetList() {
        sMtzGadgets.clear();
        sMtzGadgetsLoaded = false;
    }

    /** Brings the backed-up clock files in line with the theme and the dual clock setting. */
    public static void updateGadgetBackup(Context context) {
        DualClockUtils.updateBackup(context);
    }

    private static String getGadgetDir(Context context) {
        return context.getDir("gadget", Context.MODE_PRIVATE).getAbsolutePath();
    }
}
